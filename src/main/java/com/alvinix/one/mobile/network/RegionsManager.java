/*
 * Loads the list of available regions in the background. getAvailableRegions hands out a new
 * GetRegionsTask, whose doIt fetches the regions through a RegClient and saves them in Settings.
 */
package com.alvinix.one.mobile.network;

import android.util.Log;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.model.Regions;
import com.alvinix.one.mobile.network.c1.RegClient;

// service for loading the available regions
public class RegionsManager {

    public GetRegionsTask getAvailableRegions(){
        return new GetRegionsTask();
    }

    public class GetRegionsTask extends Task {

        public GetRegionsTask() {
            super("Getting available regions in...");
        }

        private RegClient regClient;

        public RegClient getRegClient() {
            // The client is created on first use and then reused for the life of this task.
            if( regClient == null ){
                regClient = new RegClient();
            }

            return regClient;
        }

        @Override
        public Object doIt(Void... params) {
            try{
                Regions regions = getRegClient().getRegions();
                // The result is saved even when it is null or empty; the task reports true only
                // for a non-empty list.
                Settings.saveAvailableRegions(regions);
                return regions != null && !regions.isEmpty();
            } catch(Exception e){
                Log.w("Task", "Failed to fetch the available regions", e);
                // The failure is returned rather than thrown, so the result is either a Boolean or
                // the caught exception.
                return e;
            }
        }
    }

}
