/*
 * Static accessors keep app state in one private SharedPreferences file. Strings, booleans, ints
 * and string sets are stored directly, and other objects are stored as JSON text through Utils via
 * saveObj, fetchObj and fetchList. Text writes go through save, which removes the key for null or
 * empty text, so reading a cleared entry gives the getter's default or null. Server config from
 * saveCoreConfig is stored as strings and parsed into numbers or flags by the typed getters. A
 * ServiceInfo is also held in a static field in memory only, apart from the file.
 */
package com.alvinix.one.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.model.RegionItem;
import com.alvinix.one.mobile.model.Regions;
import com.alvinix.one.mobile.model.ServiceInfo;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.network.AuthProxyInfo;
import com.alvinix.one.mobile.ui.model.DictionaryType;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Access to application settings (key-value storage).
 * User data is saved in internal application storage.
 */
public class Settings
{
    private static final String TAG = "Settings";

    /**
     * Name of the private preferences file that every accessor reaches through getPreferences.
     */
    private static final String SETTINGS_FILE = "com.alvinix.one.mobile.settings";

    // Settings keys
    private static final String KEY_PROXY_INFO = "proxy-info";

    private static final String KEY_USER_DETAILS = "user-details";

    private static final String KEY_UPDATED_DICTIONARIES_IDS = "updated dictionaries ids";

    private static final String KEY_PASS = "pass";

    private static final String KEY_AUTHORITY = "authority";

    private static final String KEY_AVAILABLE_REGIONS = "available_regions";

    private static final String KEY_CURRENT_REGION_KEY = "current_region_key";

    private static final String KEY_ADVANCED_SEARCH_OPTIONS = "advanced_search_options";

    private static final String KEY_IS_NEED_REFRESH_COUNTERS = "is_need_refresh_counters";

    private static final String KEY_AF_ID = "af_id";

    private static final String KEY_DIALOG_WAS_SHOWN_FOR_USER = "dialog_was_shown_for_user";

    private static final String KEY_DATE_CREATE_LOG_FILE = "create_file_save_logs";

    /**
     * Running total kept as an int by saveRequestCountTraffic.
     */
    private static final String KEY_TOTAL_COUNT_TRAFFIC = "total_request_count_traffic";

    /**
     * Not persisted: starts as a default ServiceInfo in each process and is reset to a new default
     * when set to null.
     */
    private static ServiceInfo sdServiceInfo = new ServiceInfo();

    /**
     * Getter and setter are both synchronized, so a thread reads the reference most recently set
     * by another.
     */
    public static synchronized ServiceInfo getSdServiceInfo()
    {
        return sdServiceInfo;
    }

    public static synchronized void setSdServiceInfo(ServiceInfo serviceInfo)
    {
        // Null means fall back to the default ServiceInfo instead of storing null.
        if(serviceInfo != null)
        {
            sdServiceInfo = serviceInfo;
            Log.i(TAG, "Upgrade API to: " +  serviceInfo.toString());
        }
        else
        {
            sdServiceInfo = new ServiceInfo();
            Log.i(TAG, "Downgrade API to default version: " +  sdServiceInfo.toString());
        }
    }

    public static Authority fetchAuthority()
    {
        // Null when nothing is stored or the stored JSON can't be parsed (see fetchObj).
        return fetchObj(KEY_AUTHORITY, Authority.class);
    }

    public static void saveAuthority(Authority authority)
    {
        // Passing null removes the stored entry.
        saveObj(KEY_AUTHORITY, authority);
    }

    public static Staff fetchUserDetails()
    {
        return fetchObj(KEY_USER_DETAILS, Staff.class);
    }

    public static void saveUserDetails(Staff userDetails)
    {
        saveObj(KEY_USER_DETAILS, userDetails);
    }

    public static void saveSubscribeNotifications(boolean isSubscribe)
    {
        final SharedPreferences preferences = getPreferences();
        // Written with putBoolean directly, so false is stored rather than removed;
        // isSubscribeNotifications reads the same key.
        preferences.edit().putBoolean("sentTokenToServer", isSubscribe).apply();
    }

    public static boolean isSubscribeNotifications()
    {
        final SharedPreferences preferences = getPreferences();
        return preferences.getBoolean("sentTokenToServer", false);
    }

    public static void saveFNToken(String token)
    {
        // Goes through save, so a null or empty token removes the key and fetchFNToken then
        // returns "".
        save("FirebaseToken", token);
    }

    public static String fetchFNToken()
    {
        final SharedPreferences preferences = getPreferences();
        return preferences.getString("FirebaseToken", "");
    }

    public static void saveDictionary(final DictionaryType type, final List<? extends DictionaryEntry> dict)
    {
        // UNKNOWN has no key of its own and is skipped; other types are stored under their enum
        // constant name, the same key fetchDictionary reads.
        if(type != DictionaryType.UNKNOWN)
        {
            saveObj(type.name(), dict);
        }
    }

    public static void saveAvailableRegions(final Regions regions)
    {
        if ("c1Prod".equals("psd"))
        {
            for (Map.Entry<String, RegionItem> entry : regions.entrySet())
            {
                RegionItem regionItem = entry.getValue();
                regionItem.setName(regionItem.getName().replace("(staging)", "").trim());
                regionItem.setC1AuthUrl(regionItem.getC1AuthUrl().replace("staging.", ""));
                regionItem.setC1IrUrl(regionItem.getC1IrUrl().replace("staging.", ""));
            }
        }
        // The whole map is stored as one JSON object under a single key, which
        // fetchAvailableRegions parses back as Regions.
        saveObj(KEY_AVAILABLE_REGIONS, regions);
    }

    public static Regions fetchAvailableRegions()
    {
        return fetchObj(KEY_AVAILABLE_REGIONS, Regions.class);
    }

    public static void saveCurrentRegion(String region)
    {
        save(KEY_CURRENT_REGION_KEY, region);
    }

    public static String fetchCurrentRegion()
    {
        // Returns "" when no region has been saved or the saved one was cleared with null or empty
        // text.
        return getPreferences().getString(KEY_CURRENT_REGION_KEY, "");
    }

    /**
     * Copies ten server values under the key names the typed getters below read. A value missing
     * from the map comes back as null, and save then removes that key, so an earlier value is not
     * kept.
     */
    public static void saveCoreConfig(HashMap<String, String> coreConfig)
    {
        String allowAttachments = coreConfig.get("allow_attachments");
        save("allow_attachments", allowAttachments);
        String maxAttachingImages = coreConfig.get("max_staff_file_uploads");
        save("max_staff_file_uploads", maxAttachingImages);
        String maxFileSize = coreConfig.get("max_file_size");
        save("max_file_size", maxFileSize);
        String allowedFiles = coreConfig.get("allowed_filetypes");
        save("allowed_filetypes", allowedFiles);
        String defaultHelpTopic = coreConfig.get("default_help_topic");
        save("default_help_topic", defaultHelpTopic);
        String defaultPriorityId = coreConfig.get("default_priority_id");
        save("default_priority_id", defaultPriorityId);

        String defaultAssetId = coreConfig.get("default_asset_id");
        save("default_asset_id", defaultAssetId);

        String defaultSlaId = coreConfig.get("default_sla_id");
        save("default_sla_id", defaultSlaId);

        String defaultDepartmentId = coreConfig.get("default_dept_id");
        save("default_dept_id", defaultDepartmentId);

        String allowManualTime = coreConfig.get("allow_manual_time");
        save("allow_manual_time", allowManualTime);
    }

    public static boolean isAllowAttachments()
    {
        // Only the exact text "1" counts as allowed; a missing key reads as "" and gives false, as
        // do "0" or "true".
        return "1".equals(getPreferences().getString("allow_attachments", ""));
    }

    public static int fetchMaxStaffFileUploads()
    {
        // 0 when the key is absent; parsing is done by fetchStringAsInt.
        return fetchStringAsInt("max_staff_file_uploads", 0);
    }

    public static int fetchDefaultPriorityId()
    {
        return fetchStringAsInt("default_priority_id", 0);
    }

    public static int fetchDefaultHelpTopicId()
    {
        return fetchStringAsInt("default_help_topic", 0);
    }

    public static int fetchDefaultDepartmentId()
    {
        return fetchStringAsInt("default_dept_id", 0);
    }

    public static double getMaxFileSizeMb()
    {
        // An empty string means not configured, and the result is then 0.0.
        String maxFileSize = getPreferences().getString("max_file_size", "");
        if (!maxFileSize.isEmpty())
        {
            // Decimal megabytes: a stored "5000000" gives 5.0 and "2097152" gives 2.097152.
            // Non-numeric text makes Double.valueOf throw NumberFormatException.
            final double megabyte = 1e6;
            return Double.valueOf(maxFileSize) / megabyte;
        }
        else
            return 0.0;

    }

    public static int fetchDefaultAssetId()
    {
        return fetchStringAsInt("default_asset_id", 0);
    }

    public static int fetchDefaultSlaId()
    {
        return fetchStringAsInt("default_sla_id", 0);
    }


    public static String[] fetchAllowedFileTypes()
    {
        // Trims, then splits on commas along with the spaces around them: " jpg , png,pdf " gives
        // ["jpg", "png", "pdf"]. When nothing is stored the result holds one empty string, not
        // zero elements.
        return getPreferences().getString("allowed_filetypes", "").trim().split("\\s*,\\s*");
    }

    public static List<AuthProxyInfo> fetchProxyAuthInfo()
    {
        return fetchList(KEY_PROXY_INFO, AuthProxyInfo.class);
    }

    public static synchronized void saveProxyAuthInfo(List<AuthProxyInfo> proxies)
    {
        // Null removes the entry; a list is stored as one JSON array.
        saveObj(KEY_PROXY_INFO, proxies);
    }

    /**
     * Fetch dictionary
     *
     * @param type dictionary type
     * @return dictionary entries, or null if the type is unknown or nothing is stored
     */
    public static List<? extends DictionaryEntry> fetchDictionary(final DictionaryType type)
        throws IllegalStateException
    {
        if(type == DictionaryType.UNKNOWN)
        {
            return null;
        }

        // type.getItemClass() supplies the element class, so each type's JSON is parsed into its
        // own entry class.
        return fetchList(type.name(), type.getItemClass());
    }

    /**
     * Read-modify-write of the stored id list. It is synchronized with the fetch and clear methods
     * so callers going through them don't lose ids. Returns the number of distinct pending ids:
     * with [3, 5] stored, adding 5 returns 2, and adding 7 stores [3, 5, 7] and returns 3.
     */
    public static synchronized int saveUpdatedDictionaryId(int dictionaryId)
    {
        List<Integer> ids = fetchList(KEY_UPDATED_DICTIONARIES_IDS, Integer.class);
        // Null when nothing is stored yet or the stored JSON can't be parsed.
        if (ids == null)
            ids = new ArrayList<>();

        // The int is boxed to Integer, so contains compares by value and the list stays free of
        // duplicates.
        if (!ids.contains(dictionaryId))
            ids.add(dictionaryId);

        saveObj(KEY_UPDATED_DICTIONARIES_IDS, ids);
        return ids.size();
    }

    public static synchronized List<Integer> fetchUpdatedDictionariesIds(boolean needClearAfterFetch)
    {
        // May be null when nothing is stored; the list returned is the one read before any
        // clearing.
        List<Integer> ids = fetchList(KEY_UPDATED_DICTIONARIES_IDS, Integer.class);
        if (needClearAfterFetch)
            saveObj(KEY_UPDATED_DICTIONARIES_IDS, new ArrayList<Integer>());
        return ids;
    }

    public static synchronized void clearUpdatedDictionariesIds()
    {
        saveObj(KEY_UPDATED_DICTIONARIES_IDS, new ArrayList<Integer>());
    }

    /**
     * Save user password so the session can be restarted when it expires.
     * 
     * @param password user password
     */
    public static void savePassword(String password)
    {
        // Stored through saveObj as JSON text; Task.restartSession reads it back via
        // fetchUserPassword to log in again.
        saveObj(KEY_PASS, password);
    }

    /**
     * Fetch saved user password.
     * 
     * @return password
     */
    public static String fetchUserPassword()
    {
        // Null when no password has been saved.
        return fetchObj(KEY_PASS, String.class);
    }

    private static SharedPreferences getPreferences()
    {
       // Looked up from the application instance on each call, so callers need no Context of their
       // own; MODE_PRIVATE limits the file to this app.
       return ServiceDeskApp.instance().getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    private static String fetch(String key, String defaultValue)
    {
        final SharedPreferences settings = getPreferences();
        return settings.getString(key, defaultValue);
    }

    private static <T> T fetchObj(String key, Class<T> clazz)
    {
        // A null default lets a missing key and an empty string both return null on the next line.
        final String s = fetch(key, null);
        if (TextUtils.isEmpty(s)) return null;
        try
        {
            return Utils.json2Obj(s, clazz);
        }
        catch (IOException e)
        {
            // A parse failure is only logged, and the caller gets null just as for a missing
            // entry.
            Log.e(TAG, "Fetch object failed: key=" + key, e);
        }
        return null;
    }

    private static <T> List<T> fetchList(String key, Class<T> clazz)
    {
        // Same contract as fetchObj: null for a missing, empty or unparseable entry.
        final String s = fetch(key, null);
        if (TextUtils.isEmpty(s)) return null;
        try
        {
            return Utils.json2List(s, clazz);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Fetch list failed: key=" + key, e);
        }
        return null;
    }

    private static int fetchStringAsInt(String key, int defaultValue)
    {
        // Only an empty or missing value falls back to defaultValue; non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        String strValue = getPreferences().getString(key, "");
        if (!strValue.isEmpty())
            return Integer.valueOf(strValue);
        else
            return defaultValue;
    }

    private static String save(String key, String value)
    {
        final SharedPreferences.Editor editor = getPreferences().edit();
        // Null or empty removes the key instead of storing "", so getters fall back to their own
        // defaults.
        if (!TextUtils.isEmpty(value))
        {
            editor.putString(key, value);
        }
        else
        {
            editor.remove(key);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        return value;
    }

    private static <T> T saveObj(String key, T obj)
    {
        // A null object clears the entry through save.
        if (obj == null) {
            save(key, null);
            return null;
        }

        try
        {
            save(key, Utils.obj2Json(obj));
        }
        catch (JsonProcessingException e)
        {
            // On a serialization failure nothing is written, so the previously stored value stays,
            // and obj is still returned.
            Log.e(TAG, "Save object failed: key=" + key + ", obj=" + obj, e);
        }
        return obj;
    }

    public static void saveIsNeedRefresh(boolean isNeedRefresh)
    {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(KEY_IS_NEED_REFRESH_COUNTERS, isNeedRefresh);
        editor.apply();
    }

    public static boolean fetchIsNeedRefresh()
    {
        return getPreferences().getBoolean(KEY_IS_NEED_REFRESH_COUNTERS, false);
    }

    public static void saveAfId(String afId)
    {
        final SharedPreferences.Editor editor = getPreferences().edit();
        // Written directly rather than through save, so an empty id is stored as given instead of
        // removing the key.
        editor.putString(KEY_AF_ID, afId);
        editor.apply();
    }

    public static String getAfId()
    {
        return getPreferences().getString(KEY_AF_ID,"");
    }

    public static Set<String> fetchDialogWasShownFor()
    {
        // A new empty set comes back when nothing is stored.
        return getPreferences().getStringSet(KEY_DIALOG_WAS_SHOWN_FOR_USER, new HashSet<String>());
    }

    public static void saveDialogWasShownFor(String email)
    {
        // Copy: the set returned by SharedPreferences must not be modified in place
        Set<String> dialogWasShownFor = new HashSet<>(fetchDialogWasShownFor());
        // Adding an email that is already present leaves the set unchanged.
        dialogWasShownFor.add(email);
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putStringSet(KEY_DIALOG_WAS_SHOWN_FOR_USER, dialogWasShownFor);
        editor.apply();
    }

    public static void saveDateCreateLogFile(String date)
    {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(KEY_DATE_CREATE_LOG_FILE, date);
        editor.apply();
    }

    public static String fetchDateCreateLogFile()
    {
        return getPreferences().getString(KEY_DATE_CREATE_LOG_FILE,"");
    }

    public static void saveRequestCountTraffic(int countReceivedBytes)
    {
        final SharedPreferences.Editor editor = getPreferences().edit();
        // The stored total plus this call's bytes: 1000 stored plus 250 saves 1250. The sum is an
        // int, so it wraps past Integer.MAX_VALUE.
        int total = fetchTotalCountTraffic();
        total += countReceivedBytes;
        editor.putInt(KEY_TOTAL_COUNT_TRAFFIC, total);
        editor.apply();
    }

    public static int fetchTotalCountTraffic()
    {
        return getPreferences().getInt(KEY_TOTAL_COUNT_TRAFFIC,0);
    }

    public static boolean fetchIsAllowManualTimeEntry()
    {
        String allowManualTimeEntry = getPreferences().getString("allow_manual_time", "");
        // Same rule as isAllowAttachments: only "1" gives true.
        return allowManualTimeEntry.equals("1");
    }
}
