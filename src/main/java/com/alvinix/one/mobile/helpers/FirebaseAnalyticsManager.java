/*
 * A lazily created singleton that wraps the Firebase Analytics instance for the application and
 * passes named events, with or without a parameter bundle, through to it.
 */
package com.alvinix.one.mobile.helpers;

import android.os.Bundle;

import com.alvinix.one.mobile.ServiceDeskApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    private static FirebaseAnalyticsManager instance;

    private FirebaseAnalytics firebaseAnalytics;

    private FirebaseAnalyticsManager() {
        if(firebaseAnalytics==null) {
            // Takes the application context, so the singleton holds on to no caller's context.
            firebaseAnalytics = FirebaseAnalytics.getInstance(ServiceDeskApp.instance().getApplicationContext());
        }
    }

    /**
     * The first call creates the instance, so ServiceDeskApp.instance() must already be available
     * by then.
     */
    public static FirebaseAnalyticsManager getInstance() {
        if(instance==null)
            instance = new FirebaseAnalyticsManager();
        return instance;
    }

    /**
     * Logs the event with no parameters.
     */
    public void setLog(String action){
        firebaseAnalytics.logEvent(action,null);
    }

    public void setLog(String action, Bundle data){
        firebaseAnalytics.logEvent(action, data);
    }
}
