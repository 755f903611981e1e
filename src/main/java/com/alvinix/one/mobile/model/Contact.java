/*
 * Defines the id, name and email that any contact type must supply.
 */
package com.alvinix.one.mobile.model;

import java.io.Serializable;

public interface Contact extends Serializable {
    int getContactId();

    String getContactName();

    String getContactEmail();
}
