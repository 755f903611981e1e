package com.alvinix.one.mobile.network;

import android.text.TextUtils;

/**
 * Credentials the user gave for one HTTP proxy (host and port). Entries are stored as a JSON
 * list in Settings and found with indexOf, so equality is the host and port only.
 */
public class AuthProxyInfo {

    /**
     * The port used when the http.proxyPort property is absent or not a number.
     */
    private static final int DEFAULT_PORT = 80;

    private String host;
    private int port;
    private String username;
    private String password;

    private AuthProxyInfo() {
    }

    public AuthProxyInfo(String host, String port) {
        this.host = host;
        this.port = DEFAULT_PORT;
        if (!TextUtils.isEmpty(port)) {
            try {
                this.port = Integer.parseInt(port.trim());
            } catch (NumberFormatException e) {
                this.port = DEFAULT_PORT;
            }
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AuthProxyInfo that = (AuthProxyInfo) o;
        return port == that.port && TextUtils.equals(host, that.host);
    }

    @Override
    public int hashCode() {
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }
}
