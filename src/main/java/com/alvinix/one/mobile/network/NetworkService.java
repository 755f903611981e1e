/*
 * Background job that handles requests sent as intents carrying one of six action strings, each
 * queued through JobIntentService under a single job id. onCreate builds the API client once, and
 * onHandleWork dispatches by action. The actions subscribe or unsubscribe push notifications,
 * fetch all or only changed dictionaries, fetch service info, or log out. Results are written to
 * Settings rather than returned, network failures are logged rather than rethrown, and an intent
 * with any other action does nothing.
 */
package com.alvinix.one.mobile.network;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.Dictionaries;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.model.DictionaryType;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service for notification subscriptions, dictionaries, service info and logout requests
 */
public class NetworkService extends JobIntentService {

    private static final String TAG = "NetworkService";

    public static final String SUBSCRIBE_NOTIFICATIONS = "subscribeNotifications";
    public static final String UNSUBSCRIBE_NOTIFICATIONS = "unsubscribeNotifications";
    public static final String GET_DICTIONARIES = "getDictionaries";
    public static final String UPDATE_DICTIONARIES = "updateDictionaries";
    public static final String LOGOUT = "logout";
    public static final String GET_SERVICE_INFO = "getServiceInfo";

    private ServiceDeskApi sdClient;

    /**
     * Every enqueueWork call uses this id, and JobIntentService runs the queued intents one at a
     * time.
     */
    static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NetworkService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is built once per service instance from the authority present at creation,
        // which may be null.
        sdClient = ServiceDeskClientFactory.getClient();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        if( UNSUBSCRIBE_NOTIFICATIONS.equals( action ) ){
            // An empty token sends subscribeNotifications down its unsubscribe path, which then
            // uses the stored token.
            subscribeNotifications("");
        } else if( SUBSCRIBE_NOTIFICATIONS.equals( action ) ){
            subscribeNotifications(intent.getStringExtra("FirebaseToken"));
        } else if( GET_DICTIONARIES.equals( action ) ){
            // an empty list of ids fetches all the dictionaries
            Settings.clearUpdatedDictionariesIds();
            List<Integer> types = new ArrayList<>(0);
            getDictionaries(types);
        } else if( UPDATE_DICTIONARIES.equals( action ) ) {
            // Only the ids recorded as changed are fetched; when none are recorded, the action
            // ends without a request.
            List<Integer> types = Settings.fetchUpdatedDictionariesIds(true);
            if( types == null || types.isEmpty() ) {
                return;
            }
            getDictionaries(types);
        } else if( LOGOUT.equals( action ) ){
            logout();
        } else if( GET_SERVICE_INFO.equals( action ) ) {
            // Without a saved authority no request is made, and any earlier service info is
            // cleared.
            if( Settings.fetchAuthority() != null ) {
                try {
                    Settings.setSdServiceInfo( sdClient.getServiceInfo() );
                } catch(Exception e) {
                    Log.w(TAG, "getServiceInfo failed", e);
                    // A failed fetch also clears the stored info, so no stale value is left
                    // behind.
                    Settings.setSdServiceInfo(null);
                }
            } else {
                Log.w(TAG, "Authority for current session is not provided");
                Settings.setSdServiceInfo(null);
            }
        }
    }

    private void logout() {
        try {
            // A null token, like an empty string, takes the unsubscribe path; the finally block
            // clears the authority even if that step throws.
            subscribeNotifications(null);
        } finally {
            Settings.saveAuthority(null);
        }
    }

    private void subscribeNotifications(String fnToken) {
        Staff userDetails = Settings.fetchUserDetails();
        if( userDetails != null ){
            // The saved staff id serves for both subscribe and unsubscribe.
            int staffId = userDetails.staffId;
            try {
                if( !TextUtils.isEmpty( fnToken ) ) {
                    // The subscribed flag is saved as true only after this call returns; if it
                    // throws, the flag is left as it was.
                    sdClient.subscribeNotifications(staffId, fnToken, true);
                    Settings.saveSubscribeNotifications(true);
                } else {
                    // On unsubscribe, the local flag is turned off before the server call, so it
                    // stays off even when the request fails. The server receives the token saved
                    // earlier, not the one passed in.
                    Settings.saveSubscribeNotifications(false);
                    fnToken = Settings.fetchFNToken();
                    sdClient.subscribeNotifications(staffId, fnToken, false);
                }
            } catch(Exception e) {
                Log.e(TAG, "Unable subscribe/unsubscribe notifications.", e);
            }
        } else {
            Log.e(TAG, "Unable subscribe/unsubscribe notifications: userDetails missing");
        }
    }

    private void getDictionaries(@NonNull List<Integer> typesIds) {
        // An empty id list is logged as all, matching a request for every dictionary.
        Log.d(TAG, "Refreshing dictionaries: count=" + (typesIds.size() == 0 ? "all": typesIds.size()));

        try {
            Dictionaries dictionaries = sdClient.getDictionaries(typesIds);
            // Each dictionary is saved only when the response contains it, so a partial update
            // leaves the other stored dictionaries untouched.
            if (dictionaries.assets != null) {
                Settings.saveDictionary(DictionaryType.ASSETS, dictionaries.assets);
            }
            if (dictionaries.categories != null) {
                Settings.saveDictionary(DictionaryType.CATEGORIES, dictionaries.categories);
            }
            if (dictionaries.slas != null){
                Settings.saveDictionary(DictionaryType.SLAS, dictionaries.slas);
            }
            if (dictionaries.priorities != null) {
                Settings.saveDictionary(DictionaryType.PRIORITIES, dictionaries.priorities);
            }
            if (dictionaries.topics != null) {
                Settings.saveDictionary(DictionaryType.HELP_TOPICS, dictionaries.topics);
            }
            if (dictionaries.departments != null) {
                Settings.saveDictionary(DictionaryType.DEPARTMENTS, dictionaries.departments);
            }
            if (dictionaries.cannedResponses != null) {
                Settings.saveDictionary(DictionaryType.CANNED_RESPONSES, dictionaries.cannedResponses);
            }
            // Core config goes through its own setter instead of being saved as a dictionary type.
            if (dictionaries.coreConfig != null) {
                Settings.saveCoreConfig( dictionaries.coreConfig );
            }
            if (dictionaries.timezones != null) {
                Settings.saveDictionary(DictionaryType.TIME_ZONES, dictionaries.timezones);
            }
            if (dictionaries.materials != null) {
                Settings.saveDictionary(DictionaryType.MATERIALS, dictionaries.materials);
            }
            if (dictionaries.serviceTypes != null) {
                Settings.saveDictionary( DictionaryType.SERVICE_TYPE,dictionaries.serviceTypes);
            }
        } catch (NetworkServiceException e) {
            // Only NetworkServiceException is caught here; a fetch that fails leaves every stored
            // dictionary unchanged, because saving starts only after the response arrives.
            Log.e(TAG, "Unable to refresh dictionaries.", e);
        }
    }
}
