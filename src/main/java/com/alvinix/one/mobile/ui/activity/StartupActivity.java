/*
 * Chooses the service region at launch, then opens the first real screen. If Settings already
 * holds regions, onCreate sets the stored current region when it is among them and moves on at
 * once. Otherwise GetRegionsTask fetches the regions in the background, and onTaskComplete stores
 * them, sets the region and moves on. nextActivity opens the dashboard when both a stored
 * authority and stored user details exist, and opens the login screen otherwise.
 */
package com.alvinix.one.mobile.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alvinix.one.mobile.Configuration;
import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.model.Regions;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.network.c1.RegClient;

public class StartupActivity extends BackgroundTaskActivity {
    private static final String TAG = "StartupActivity";

    /**
     * Created on first use by getRegClient and reused afterwards.
     */
    private RegClient regClient = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "Starting application...");

        Regions knownRegions = Settings.fetchAvailableRegions();
        if (knownRegions != null && !knownRegions.isEmpty()) {
            String currentRegionName = Settings.fetchCurrentRegion();
            // A stored region name missing from the known regions leaves Configuration's region
            // unchanged.
            if (knownRegions.containsKey(currentRegionName)) {
                Configuration.setRegion(knownRegions.get(currentRegionName));
            }

            nextActivity();
        } else {
            asyncTaskManager.setupTask(getAvailableRegions());
        }
    }

    private void nextActivity() {
        // Resets the subscribe-notifications flag to false on every launch.
        Settings.saveSubscribeNotifications(false);

        Intent newIntent = null;
        Authority auth = Settings.fetchAuthority();
        Staff staff = Settings.fetchUserDetails();
        if (auth != null && staff != null) {
            Log.i(TAG, "Continue user session, userDetails=" + staff);
            newIntent = new Intent(ServiceDeskApp.instance(), DashboardActivity.class);
            // Service info and dictionaries are refreshed only when an existing session is
            // resumed.
            ServiceDeskApp.queryServiceInfo();
            ServiceDeskApp.updateDictionaries();
        } else {
            Log.i(TAG, "Start new session");
            newIntent = new Intent(ServiceDeskApp.instance(), LoginActivity.class);
        }
        // The flags make the new screen the root of a fresh task, so Back does not return here.
        // NEW_TASK is also what allows starting an activity from the application instance.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ServiceDeskApp.instance().startActivity(newIntent);
    }

    @Override
    public boolean onTaskComplete(Task task) {
        // Stays false unless a Regions result arrives. In that case onTaskComplete shows a toast,
        // still calls nextActivity and returns false, so a failed fetch never blocks startup.
        boolean res = false;

        if (task instanceof GetRegionsTask) {
            Object result = task.getResult();
            if (result instanceof Regions) {
                res = true;

                Regions regions = (Regions) result;
                Settings.saveAvailableRegions(regions);

                Configuration.setRegion(regions.get(Settings.fetchCurrentRegion()));

                nextActivity();
            } else if (result instanceof Exception) {
                Utils.toast(this, ((Exception) result).getMessage());
            } else {
                Utils.toast(this, ServiceDeskApp.getStringById(R.string.error_available_regions_not_found));
            }
        }

        if (!res) {
            nextActivity();
        }

        return res;
    }

    public RegClient getRegClient() {
        if (regClient == null) {
            regClient = new RegClient();
        }

        return regClient;
    }

    public GetRegionsTask getAvailableRegions() {
        return new GetRegionsTask();
    }

    class GetRegionsTask extends Task {
        GetRegionsTask() {
            super("Getting available regions in...");
        }

        @Override
        public Object doIt(Void... params) {
            try {
                Regions regions = getRegClient().getRegions();
                // Null or empty results are not saved here. An empty Regions object is still a
                // Regions, so onTaskComplete takes it as success, while null leads to the "not
                // found" toast.
                if (regions != null && !regions.isEmpty()) {
                    Settings.saveAvailableRegions(regions);
                }
                return regions;
            } catch (Exception e) {
                Log.w("Task", "Failed to fetch the available regions", e);
                // The exception is returned as the result, and onTaskComplete toasts its message.
                return e;
            }
        }
    }
}
