package com.alvinix.one.mobile.ui.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Shows one address on a map. The address is geocoded first by a background Task. The map is only
 * configured after that Task has finished, and the result survives recreation through the saved
 * state.
 */
public class MapsActivity extends BackgroundTaskActivity implements OnMapReadyCallback {
    private static final String TAG = "MapsActivity";

    /**
     * The first two keys are intent extras. The last two are saved instance state keys.
     */
    private static final String MARKER_ADDRESS = "MARKER_ADDRESS";
    private static final String MARKER_TITLE = "MARKER_TITLE";
    private static final String GEOCODING_COMPLETE = "GEOCODING_COMPLETE";
    private static final String ADDRESS_FOUND = "ADDRESS_FOUND";

    /**
     * Matched in onRequestPermissionsResult to recognise this request.
     */
    private static final int ACCESS_COARSE_LOCATION_PERMISSION_REQUEST_CODE = 1;

    private String addressToResolve = null;
    private String markerTitle = null;
    private Address addressFound = null;
    private boolean geocodingComplete = false;
    private MenuItem miStreet;
    private MenuItem miSatellite;

    private GoogleMap mMap; // Null until the map is ready.

    /**
     * Both extras are read back in onCreate. An empty or null title makes the marker fall back to
     * the address text.
     */
    public static void startForAddress(Context context, String addressToResolve, String markerTitle) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(MARKER_ADDRESS, addressToResolve);
        intent.putExtra(MARKER_TITLE, markerTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check that Geocoder framework component present
        if (!Geocoder.isPresent()) {
            ServiceDeskApp.toast(getString(R.string.error_no_geocoder));
            finish();
            return;
        }

        setContentView(R.layout.activity_maps);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        addressToResolve = getIntent().getStringExtra(MARKER_ADDRESS);
        markerTitle = getIntent().getStringExtra(MARKER_TITLE);

        // After recreation, a finished geocoding is not repeated and the saved Address is reused.
        if (savedInstanceState != null) {
            geocodingComplete = savedInstanceState.getBoolean(GEOCODING_COMPLETE, false);
            addressFound = savedInstanceState.getParcelable(ADDRESS_FOUND);
        }

        // Geocoding starts at most once. It is skipped when a result was restored or a task from
        // before recreation is still running, and the map is then requested at once. onMapReady
        // ignores the map until geocodingComplete is set, so an early request is repeated from
        // onTaskComplete.
        if (!geocodingComplete && !asyncTaskManager.isWorking()) {
            asyncTaskManager.setupTask(new GeocodingTask(getString(R.string.progress_geocoding), addressToResolve));
        } else {
            // Try to obtain the map from the MapFragment.
            setUpMapIfNeeded();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(GEOCODING_COMPLETE, geocodingComplete);
        outState.putParcelable(ADDRESS_FOUND, addressFound);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_maps, menu);

        miStreet = menu.findItem(R.id.action_map_street);
        miSatellite = menu.findItem(R.id.action_map_satellite);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_map_street:
                // The two map-type items toggle each other: the chosen one hides and the other
                // shows. Nothing changes before the map is ready.
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    item.setVisible(false);
                    miSatellite.setVisible(true);
                }
                break;
            case R.id.action_map_satellite:
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    item.setVisible(false);
                    miStreet.setVisible(true);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the map asynchronously if it has not already been obtained.
     * {@link #onMapReady(GoogleMap)} is called once the map is available.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    /**
     * Configures the map and places a marker at the resolved address, if any.
     * <p/>
     * This should only be called when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        // Without the permission the map is still set up. The my-location layer is enabled later
        // in onRequestPermissionsResult if the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        } else {
            // Permission to access the location is missing. Request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_COARSE_LOCATION_PERMISSION_REQUEST_CODE);
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Enable map toolbar
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);

        // addressFound stays null when geocoding returned an error, so the map then opens without
        // a marker.
        if (addressFound != null) {
            // Create "place" on map
            LatLng latlng = new LatLng(addressFound.getLatitude(), addressFound.getLongitude());

            MarkerOptions marker = new MarkerOptions().position(latlng);
            // Falls back to the raw address string when no title was given.
            marker.title(!TextUtils.isEmpty(markerTitle) ? markerTitle : addressToResolve);

            mMap.addMarker(marker).showInfoWindow();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13));
        }
    }

    @Override
    public boolean onTaskComplete(Task task) {
        // A cancelled task leaves geocodingComplete false, so the map is not requested.
        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                // The task hands back failures as an Exception value instead of throwing.
                // Geocoding is marked complete with no address, and the map opens without a marker.
                if (result instanceof Exception) {
                    geocodingComplete = true;
                    Utils.toast(this, ((Exception) result).getMessage());
                    setUpMapIfNeeded();
                } else if (result instanceof Address) {
                    addressFound = (Address) result;

                    geocodingComplete = true;
                    // Do a null check to confirm that we have not already instantiated the map.
                    setUpMapIfNeeded();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to retrieve result of GeocodingTask", e);
            }
        }

        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Check if we were successful in obtaining the map.
        if (googleMap != null && geocodingComplete) {
            this.mMap = googleMap;
            setUpMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACCESS_COARSE_LOCATION_PERMISSION_REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted. A map that is not ready yet enables the layer in setUpMap.
                if (mMap != null) {
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                // Show error toast about missed permission
                Toast.makeText(this, R.string.location_permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resolves the address to at most one match. Failures come back as an Exception value carrying
     * a user-facing message rather than being thrown, so onTaskComplete can tell them apart from
     * an Address.
     */
    public class GeocodingTask extends Task {
        private String address = "";

        public GeocodingTask(String progressMessage, String address) {
            super(progressMessage);

            this.address = address;
        }

        @Override
        public Object doIt(Void... params) {
            Geocoder geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());
            try {
                // maxResults is 1, so only the first match is ever used.
                List<Address> list = geocoder.getFromLocationName(address, 1);
                // A Geocoder may answer null instead of an empty list when nothing matches.
                if (list == null || list.isEmpty()) {
                    return new Exception(getString(R.string.error_address_resolve, getString(R.string.error_not_found)));
                } else {
                    return list.get(0);
                }
            } catch (IOException e) {
                Log.e("Task", "Address geocoding failed", e);
                return new Exception(getString(R.string.error_address_resolve, e.getMessage()));
            }
        }
    }
}
