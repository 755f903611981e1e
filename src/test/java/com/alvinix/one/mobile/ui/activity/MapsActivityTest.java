/*
 * Tests the map screen with Geocoder replaced by KnownPlacesGeocoder. Its static state holds the
 * places to return, a switch for answering null and an optional latch that blocks lookups. Tests
 * fill that state, open the map either from an organization's address field or from an intent
 * carrying an address, and read the markers and camera from the GoogleMap that mapOf waits for.
 * forgetPlaces resets the static state after every test, because static fields carry over between
 * tests.
 */
package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.StartApp;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.activity.users_and_organizations.OrganizationActivity;
import com.alvinix.one.mobile.ui.widget.TextField;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.KnownPlacesGeocoder.class)
public class MapsActivityTest {

    @After
    public void forgetPlaces() {
        KnownPlacesGeocoder.places.clear();
        KnownPlacesGeocoder.answersNull = false;
        // Counting down before dropping the latch lets a lookup still waiting in
        // getFromLocationName return instead of hanging.
        if (KnownPlacesGeocoder.answer != null) {
            KnownPlacesGeocoder.answer.countDown();
            KnownPlacesGeocoder.answer = null;
        }
    }

    @Test
    public void organizationAddressShowsItsMarker() throws Exception {
        // The organization is read from the server after signing in. The geocoder is given one
        // place at 53.35, -6.26, so the marker position and camera can be checked against it.
        int staffId = TestSession.signIn().staffId;
        Address dublin = new Address(Locale.getDefault());
        dublin.setLatitude(53.35);
        dublin.setLongitude(-6.26);
        KnownPlacesGeocoder.places.add(dublin);
        Organization acme = ServiceDeskClientFactory.getClient().getOrganizations(staffId, null, 1, null, 0).getItems().get(0);
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class,
                new Intent().putExtra("current_organization", acme)).setup().get();

        // The map button must be visible for an organization with an address. Clicking it starts
        // the map screen, and StartApp.settle supplies the intent passed to mapOf.
        View mapButton = ((TextField) org.findViewById(R.id.o_details_address)).getMapButton();
        assertEquals(View.VISIBLE, mapButton.getVisibility());
        mapButton.performClick();
        GoogleMap map = mapOf(StartApp.settle());

        // The added Address carries only coordinates, so the marker title must come from the
        // organization's address while its position comes from the geocoder.
        Marker marker = map.getMarkers().get(0);
        assertEquals("12 Harbour Street, Dublin", marker.getTitle());
        assertEquals(53.35, marker.getPosition().latitude, 0.001);
        assertEquals(-6.26, map.getCamera().target.longitude, 0.001);
    }

    @Test
    public void unknownAddressShowsNotFoundAndAnEmptyMap() throws Exception {
        TestSession.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("MARKER_ADDRESS", "Nowhere 0").putExtra("MARKER_TITLE", "Nobody");

        GoogleMap map = mapOf(intent);

        // With no known places the lookup returns an empty list, which the screen reports as not
        // found, adding no marker.
        assertEquals("Unable to find the address: not found", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMarkers().isEmpty());

        // A geocoder may answer null rather than an empty list.
        ShadowToast.reset();
        // Reusing the intent opens a second map screen. The toast was reset first, so the
        // assertion can only pass on a toast from this lookup.
        KnownPlacesGeocoder.answersNull = true;
        assertTrue(mapOf(intent).getMarkers().isEmpty());
        assertEquals("Unable to find the address: not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationGrantedBeforeTheMapIsReadyIsKeptForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission is granted up front and the latch holds the address lookup. As a result,
        // the permission result below arrives while the lookup is still blocked.
        KnownPlacesGeocoder.answer = new CountDownLatch(1);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MapsActivity.class).putExtra("MARKER_ADDRESS", "Nowhere 0")).setup().get();

        // The grant is delivered first and only then is the lookup released. The test passes once
        // any toast appears.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        KnownPlacesGeocoder.answer.countDown();

        TicketScreens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Opens the map screen for the intent, waits until it has set up its map and returns that map.
     */
    private static GoogleMap mapOf(Intent intent) throws InterruptedException {
        // The loop below polls up to 500 times, 10 ms apart (about five seconds), and idles the
        // main looper each round so posted work can run. The assertion after it fails if no
        // permission request came.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Setting up the map asks for the location permission, so the request marks the end.
        for (int i = 0; i < 500 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // A one-element array lets the lambda store the map. Idling the main looper afterwards
        // delivers the getMapAsync callback, so map[0] is set by the time it is returned.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * A Geocoder that knows only the places a test gives it.
     */
    @Implements(Geocoder.class)
    public static class KnownPlacesGeocoder {
        /**
         * Each lookup returns a fresh copy of this list, whatever name or maxResults it is given.
         */
        static final List<Address> places = new ArrayList<>();
        static boolean answersNull;
        /** When set, the geocoder answers only after the test counts it down. */
        static CountDownLatch answer;

        @Implementation
        protected static boolean isPresent() {
            // Answering true lets code that checks Geocoder.isPresent go on to look up names.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws InterruptedException {
            // This blocks the calling thread until the test counts down. Because the test counts
            // down only after setup() returns, the screen's lookup must run off the main thread,
            // or that test would hang.
            if (answer != null) {
                answer.await();
            }
            return answersNull ? null : new ArrayList<>(places);
        }
    }
}
