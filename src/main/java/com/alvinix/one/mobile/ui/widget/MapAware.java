/*
 * Lets a field supply an address and a marker title for map navigation.
 */
package com.alvinix.one.mobile.ui.widget;

interface MapAware {
    String getAddress();
    String getMarkerTitle();
}
