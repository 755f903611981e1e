/*
 * Runs a local HTTP server as a forwarding proxy and points the JVM's proxy properties at it, so
 * the app's HTTP requests go through forward. forward answers 407 with a Basic challenge unless
 * the expected Proxy-Authorization header is present. The test makes a region request fail, opens
 * the dialog activity from the intent that failure started, enters credentials and then expects
 * region requests to succeed. The properties are set before each test and cleared after, because
 * they are process-wide.
 */
package com.alvinix.one.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.network.AuthProxyInfo;
import com.alvinix.one.mobile.network.c1.RegClient;
import com.alvinix.one.mobile.ui.widget.TextField;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Base64;
import java.util.Collections;

import stubserver.StubServer;

/**
 * A proxy that asks for Basic credentials: the app shows the proxy dialog, and the credentials
 * entered there are sent by later requests for that proxy only.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyAuthenticateDialogTest {

    /**
     * This is the Basic scheme's Base64 of user and password joined by a colon. The proxy compares
     * the whole header value with this string, so only these exact credentials pass.
     */
    private static final String CREDENTIALS = "Basic " + Base64.getEncoder().encodeToString("bob:s3cret".getBytes());

    private HttpServer proxy;

    @Before
    public void startProxy() throws Exception {
        StubServer.ensureRunning().reset();
        // Port 0 lets the system pick a free port, which is read back below for http.proxyPort; a
        // backlog of 0 takes the default.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", this::forward);
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        // Empty: the stand-in server on 127.0.0.1 goes through the proxy too.
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void stopProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        proxy.stop(0);
    }

    @Test
    public void credentialsFromTheDialogAreUsedForThatProxy() throws Exception {
        // With no saved credentials the proxy answers 407 and the request throws. The app is
        // expected to start the dialog activity as a result.
        assertRegionsFail();
        Intent intent = CoreScreens.nextStarted();
        assertEquals(ProxyAuthenticateDialog.class.getName(), intent.getComponent().getClassName());
        ActivityController<ProxyAuthenticateDialog> controller = Robolectric.buildActivity(ProxyAuthenticateDialog.class, intent).setup();
        ProxyAuthenticateDialog screen = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The realm shown is the one forward names in its Proxy-Authenticate header.
        assertEquals("corp", ((TextView) dialog.findViewById(R.id.proxy_realm)).getText().toString());

        TextField username = dialog.findViewById(R.id.proxy_username);
        TextField password = dialog.findViewById(R.id.proxy_password);
        // With only a username filled in, OK leaves the screen open. After the password is set
        // too, OK finishes it; the wait covers any work done before finishing.
        username.setValue("bob");
        dialog.findViewById(R.id.proxy_ok).performClick();
        assertFalse(screen.isFinishing());
        password.setValue("s3cret");
        dialog.findViewById(R.id.proxy_ok).performClick();
        CoreScreens.waitUntil(screen::isFinishing);
        // Destroying the controller ends the dialog activity's lifecycle before the next request
        // runs.
        controller.destroy();

        // The same request now passes the proxy, which shows the dialog's credentials were stored
        // and sent in the Proxy-Authorization header.
        assertFalse(new RegClient().getRegions().isEmpty());

        // Credentials saved for another proxy are not sent to this one, which asks for its own.
        Settings.saveProxyAuthInfo(Collections.singletonList(new AuthProxyInfo("127.0.0.1", "1")));
        assertRegionsFail();
        assertEquals(ProxyAuthenticateDialog.class.getName(), CoreScreens.nextStarted().getComponent().getClassName());
    }

    private static void assertRegionsFail() {
        try {
            new RegClient().getRegions();
            // fail sits inside the try, so a successful request fails the test. Only
            // NetworkServiceException is swallowed; any other exception propagates.
            fail("the proxy let the request through");
        } catch (NetworkServiceException expected) {
        }
    }

    /**
     * A forwarding proxy for GET requests that wants the credentials above.
     */
    private void forward(HttpExchange exchange) throws java.io.IOException {
        // A missing or different header gets a 407 with no body (length -1), and the exchange is
        // closed at once.
        if (!CREDENTIALS.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
            exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"corp\"");
            exchange.sendResponseHeaders(407, -1);
            exchange.close();
            return;
        }
        // A proxied request carries an absolute URI, so it converts straight to a URL. NO_PROXY
        // sends it to the target directly instead of back through the system properties into this
        // proxy.
        HttpURLConnection target = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
        byte[] body;
        // The whole body is read first so that its length, the content type and the target's
        // status can be set before the body is written.
        try (InputStream in = target.getInputStream()) {
            body = in.readAllBytes();
        }
        exchange.getResponseHeaders().add("Content-Type", target.getContentType());
        exchange.sendResponseHeaders(target.getResponseCode(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
