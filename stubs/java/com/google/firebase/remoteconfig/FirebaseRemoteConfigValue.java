/*
 * Stand-in for Firebase Remote Config's value (the real library can't be had here): one fetched
 * value, "" when the key is unknown.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String asString() {
        return value;
    }
}
