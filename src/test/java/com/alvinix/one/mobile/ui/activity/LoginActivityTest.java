/*
 * Drives the login screen under Robolectric against a StubServer that is reset before each test.
 * Setup builds the activity and polls until a current region is stored, so each test starts after
 * the region list has arrived. Tests then type into the email and password views through signIn
 * and click the sign-in button. They inspect the field errors, the toast and the stored settings,
 * or the Intent recorded as started next. productType swaps in a login task whose result is
 * altered before the activity sees it.
 */
package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.alvinix.one.mobile.Configuration;
import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.TestSession;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.StaffTicketStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The login screen against the stand-in server: regions from Remote Config, sign in, field errors,
 * sign up and forgot password, an account of an unknown product.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void openWithRegions() throws Exception {
        // Starts the stub server if needed and resets it, so each test begins from the same server
        // data.
        StubServer.ensureRunning().reset();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Building the activity starts the region fetch. Waiting for a non-empty current region
        // means every test sees the regions the server returned, not an unset value.
        CoreScreens.waitUntil(() -> !Settings.fetchCurrentRegion().isEmpty());
    }

    @Test
    public void regionsComeFromRemoteConfigAndTheUserPicksOne() throws Exception {
        assertEquals(StubServer.STAGING_REGION, Settings.fetchCurrentRegion());
        // The API key follows the region. The staging region is picked at first and its key ends
        // in -eu; choosing USA switches the key to one ending in -us.
        assertTrue(Configuration.getServiceDeskApiKey().endsWith("-eu"));

        login.findViewById(R.id.selected_region_usa).performClick();
        // Clicking a region button stores that region's host as the current region, and clicking
        // Europe brings back the staging one.
        assertEquals("us.one.alvinix.com", Settings.fetchCurrentRegion());
        assertTrue(Configuration.getServiceDeskApiKey().endsWith("-us"));

        login.findViewById(R.id.selected_region_europe).performClick();
        assertEquals(StubServer.STAGING_REGION, Settings.fetchCurrentRegion());
    }

    @Test
    public void signInOpensTheDashboardWithTheServersCounters() throws Exception {
        signIn(TestSession.EMAIL, TestSession.PASSWORD);

        Intent dashboard = CoreScreens.nextStarted();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The default of true makes this fail if the extra is missing, so it proves the dashboard
        // was told explicitly not to show its dialog.
        assertFalse(dashboard.getBooleanExtra("isShowDialog", true));
        // The statistics travel as a JSON string extra keyed by the class name. Decoding it and
        // finding a positive open count shows the counters came from the server.
        StaffTicketStatistics statistics = Utils.json2Obj(
                dashboard.getStringExtra(StaffTicketStatistics.class.getName()), StaffTicketStatistics.class);
        assertTrue(statistics.open > 0);
        assertEquals(TestSession.EMAIL, Settings.fetchAuthority().sessionData.email);
        assertEquals(TestSession.PASSWORD, Settings.fetchUserPassword());
        // A successful sign-in stores the session's email and the password, and finishes the login
        // screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirErrors() throws Exception {
        TextInputLayout email = login.findViewById(R.id.tilEmail);
        TextInputLayout password = login.findViewById(R.id.tilPass);

        // The email is checked first. With an empty email only the email error is set. Once the
        // email is filled, a password of two spaces still counts as missing, and the earlier email
        // error is cleared.
        signIn("", "x");
        assertEquals("Email is required", email.getError().toString());
        signIn(TestSession.EMAIL, "  ");
        assertNull(email.getError());
        assertEquals("Password is required", password.getError().toString());

        signIn(TestSession.EMAIL, "wrong");
        // The wrong-password request runs in the background, so the test waits for the task
        // manager to go idle. Only then does it check that a toast appeared, nothing was stored
        // and the screen stayed open.
        CoreScreens.waitUntil(() -> !login.asyncTaskManager.isWorking());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(Settings.fetchAuthority());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordAndSignUpOpenTheirPages() throws Exception {
        login.findViewById(R.id.forgot_pass_btn).performClick();
        Intent forgot = CoreScreens.nextStarted();
        // Both links become ACTION_VIEW intents whose data is the URL that Configuration gives for
        // that page.
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals(Configuration.getForgotPasswordUrl(), forgot.getDataString());

        login.findViewById(R.id.sign_up_btn).performClick();
        Intent signUp = CoreScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals(Configuration.getSignUpUrl(), signUp.getDataString());
    }

    @Test
    public void anAccountOfAnUnknownProductSignsIn() throws Exception {
        // Must run before signIn, so that the click starts the altered task rather than the usual
        // one.
        productType("unknown-product");
        signIn(TestSession.EMAIL, TestSession.PASSWORD);

        // The altered product type must still lead to the dashboard with the dialog flag false.
        Intent dashboard = CoreScreens.nextStarted();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertFalse(dashboard.getBooleanExtra("isShowDialog", true));
    }

    /**
     * The login answers as if the account belonged to the given product.
     */
    private void productType(final String type) {
        // The anonymous subclass runs the real login and then overwrites the portal product type
        // in its result. This lets the screen's handling of an unknown type be tested without
        // server support for it.
        login.setFakeUserLoginTask(login.new UserLoginTask(TestSession.EMAIL, TestSession.PASSWORD) {
            @Override
            public Object doIt(Void... params) {
                Object result = super.doIt(params);
                ((LoginActivity.LoginResult) result).authority.sessionData.portalProductType = type;
                return result;
            }
        });
    }

    private void signIn(String email, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // Validation and the request both happen in the activity once the button is clicked.
        login.findViewById(R.id.email_sign_in_button).performClick();
    }
}
