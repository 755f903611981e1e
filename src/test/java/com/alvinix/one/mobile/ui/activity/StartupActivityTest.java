/*
 * Launches the app through StartApp.launch and checks which screen opens. The login screen opens
 * on a first launch after the stub server is reset. The dashboard opens when TestSession has
 * stored a session, and it still opens, with the stored US region kept, when the saved region list
 * is empty.
 */
package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alvinix.one.mobile.Configuration;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.StartApp;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.model.Regions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void firstLaunchFetchesRegionsAndOpensLogin() throws Exception {
        StubServer.ensureRunning().reset();

        Activity screen = StartApp.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        // An auth URL pointing at the local stub server on port 8765 shows the fetched regions
        // were applied.
        assertTrue(Configuration.getAuthUrl().startsWith("http://127.0.0.1:8765/"));
    }

    @Test
    public void storedSessionOpensDashboard() throws Exception {
        TestSession.signIn();

        assertEquals(DashboardActivity.class, StartApp.launch().getClass());
    }

    @Test
    public void fetchedRegionsKeepTheStoredRegion() throws Exception {
        TestSession.signIn();
        Settings.saveCurrentRegion("us.one.alvinix.com");
        // With the saved region list emptied, the launch must still keep the region chosen earlier
        // and the API key that goes with it.
        Settings.saveAvailableRegions(new Regions());

        assertEquals(DashboardActivity.class, StartApp.launch().getClass());
        assertEquals("us.one.alvinix.com", Settings.fetchCurrentRegion());
        assertEquals("stand-in-us", Configuration.getServiceDeskApiKey());
    }
}
