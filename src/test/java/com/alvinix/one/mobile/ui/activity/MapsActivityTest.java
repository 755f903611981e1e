package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.KnownPlacesGeocoder.class)
public class MapsActivityTest {

    @After
    public void forgetPlaces() {
        KnownPlacesGeocoder.places.clear();
    }

    @Test
    public void organizationAddressShowsItsMarker() throws Exception {
        int staffId = TestSession.signIn().staffId;
        Address dublin = new Address(Locale.getDefault());
        dublin.setLatitude(53.35);
        dublin.setLongitude(-6.26);
        KnownPlacesGeocoder.places.add(dublin);
        Organization acme = ServiceDeskClientFactory.getClient().getOrganizations(staffId, null, 1, null, 0).getItems().get(0);
        OrganizationActivity org = Robolectric.buildActivity(OrganizationActivity.class,
                new Intent().putExtra("current_organization", acme)).setup().get();

        View mapButton = ((TextField) org.findViewById(R.id.o_details_address)).getMapButton();
        assertEquals(View.VISIBLE, mapButton.getVisibility());
        mapButton.performClick();
        GoogleMap map = mapOf(StartApp.settle());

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

        assertEquals("Unable to find the address: not found", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMarkers().isEmpty());
    }

    /**
     * Opens the map screen for the intent, waits until it has set up its map and returns that map.
     */
    private static GoogleMap mapOf(Intent intent) throws InterruptedException {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Setting up the map asks for the location permission, so the request marks the end.
        for (int i = 0; i < 500 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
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
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return new ArrayList<>(places);
        }
    }
}
