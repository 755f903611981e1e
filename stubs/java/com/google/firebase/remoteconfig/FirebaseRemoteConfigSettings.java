/*
 * Stand-in for Firebase Remote Config's settings (the real library can't be had here): it only
 * keeps the developer-mode flag.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public static class Builder {
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerModeEnabled);
        }
    }
}
