/*
 * Stand-in for Firebase Remote Config (the real library can't be had here). fetch() reads the
 * values from the stand-in server's GET /remote-config, on the host of the app's "regions_url"
 * setting, on a background thread, and completes its Task on the main thread; activateFetched()
 * makes them the values getValue/getString return. With no server the Task fails.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Here the settings are ignored, whereas the real library applies them, for example the
     * minimum fetch interval.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Every call goes to the network on a new thread. The real library may instead answer from its
     * cache while within the minimum fetch interval.
     */
    public Task<Void> fetch() {
        final Task<Void> task = new Task<>();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> values = null;
                try {
                    values = download();
                } catch (Exception e) {
                    Log.w(TAG, "fetch failed: " + e);
                }
                final Map<String, String> result = values;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            fetched = result;
                        }
                        task.complete(result != null);
                    }
                });
            }
        }).start();
        return task;
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(active.get(key));
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    private static Map<String, String> download() throws Exception {
        Application app = ActivityThread.currentApplication();
        int id = app.getResources().getIdentifier("regions_url", "string", app.getPackageName());
        URL url = new URL(new URL(app.getString(id)), "/remote-config");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
