/*
 * Holds the staff member's server-side settings; two instances are equal when their
 * push-notification configs are equal.
 */
package com.alvinix.one.mobile.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The staff member's settings kept on the server (configOp get/save).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPreferences implements Serializable {
    /**
     * Starts non-null, so JSON without pushNotifications still leaves a config for equals to call.
     */
    public PushNotificationsConfig pushNotifications = new PushNotificationsConfig();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return pushNotifications.equals(((MyPreferences) o).pushNotifications);
    }
}
