package com.alvinix.one.mobile.network;

import static org.junit.Assert.assertEquals;

import com.alvinix.one.mobile.Settings;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Saved proxy credentials are found again by host and port, as the proxy dialog and
 * AbstractRestClient look them up.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthProxyInfoTest {

    @Test
    public void storedCredentialsAreFoundByHostAndPort() {
        AuthProxyInfo saved = new AuthProxyInfo("proxy.local", "8080");
        saved.setUsername("bob");
        saved.setPassword("secret");
        Settings.saveProxyAuthInfo(Arrays.asList(saved, new AuthProxyInfo("other", null)));

        List<AuthProxyInfo> proxies = Settings.fetchProxyAuthInfo();
        AuthProxyInfo found = proxies.get(proxies.indexOf(new AuthProxyInfo("proxy.local", "8080")));
        assertEquals("bob", found.getUsername());
        assertEquals("secret", found.getPassword());
        assertEquals(-1, proxies.indexOf(new AuthProxyInfo("proxy.local", "3128")));
        // No port property means port 80.
        assertEquals(1, proxies.indexOf(new AuthProxyInfo("other", "80")));
    }
}
