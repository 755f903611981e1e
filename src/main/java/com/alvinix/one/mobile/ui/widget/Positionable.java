/*
 * Reports an item's position; RemovableTextItem returns its index within its parent, or -1.
 */
package com.alvinix.one.mobile.ui.widget;

public interface Positionable {
    int getPosition();
}
