package com.alvinix.one.mobile;

import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.model.Dictionaries;
import com.alvinix.one.mobile.model.Regions;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.network.c1.AuthClient;
import com.alvinix.one.mobile.network.c1.RegClient;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.model.DictionaryType;

import java.util.ArrayList;

import stubserver.StubServer;

/**
 * Test helper: a signed-in session against the stand-in service desk server, made through the
 * app's own clients the way the login screen and ServiceDeskApp.completeLogin do it, with the
 * dictionaries stored as NetworkService stores them. Call it from inside a Robolectric test.
 */
public final class TestSession {

    /** The seeded staff account (an administrator with every right). */
    public static final String EMAIL = "agent@example.com";
    public static final String PASSWORD = "Passw0rd!";

    private TestSession() {
    }

    /**
     * Starts (once) and resets the stand-in server, picks its staging region, logs in and stores
     * the session in Settings. Returns the signed-in staff member.
     */
    public static Staff signIn() {
        StubServer.ensureRunning().reset();
        try {
            Regions regions = new RegClient().getRegions();
            Settings.saveAvailableRegions(regions);
            Settings.saveCurrentRegion(StubServer.STAGING_REGION);
            Configuration.setRegion(regions.get(StubServer.STAGING_REGION));

            Authority authority = new AuthClient().login(EMAIL, PASSWORD);
            ServiceDeskApi client = ServiceDeskClientFactory.getClient(authority);
            Settings.setSdServiceInfo(client.getServiceInfo());
            Staff staff = client.getStaffInfo(authority.sessionData, null);

            Settings.saveAuthority(authority);
            Settings.saveUserDetails(staff);
            Settings.savePassword(PASSWORD);

            Dictionaries dictionaries = client.getDictionaries(new ArrayList<Integer>());
            Settings.saveDictionary(DictionaryType.ASSETS, dictionaries.assets);
            Settings.saveDictionary(DictionaryType.CATEGORIES, dictionaries.categories);
            Settings.saveDictionary(DictionaryType.SLAS, dictionaries.slas);
            Settings.saveDictionary(DictionaryType.PRIORITIES, dictionaries.priorities);
            Settings.saveDictionary(DictionaryType.HELP_TOPICS, dictionaries.topics);
            Settings.saveDictionary(DictionaryType.DEPARTMENTS, dictionaries.departments);
            Settings.saveDictionary(DictionaryType.CANNED_RESPONSES, dictionaries.cannedResponses);
            Settings.saveCoreConfig(dictionaries.coreConfig);
            Settings.saveDictionary(DictionaryType.TIME_ZONES, dictionaries.timezones);
            Settings.saveDictionary(DictionaryType.MATERIALS, dictionaries.materials);
            Settings.saveDictionary(DictionaryType.SERVICE_TYPE, dictionaries.serviceTypes);
            return staff;
        } catch (NetworkServiceException e) {
            throw new AssertionError("Sign-in to the stand-in server failed: " + e.getMessage(), e);
        }
    }
}
