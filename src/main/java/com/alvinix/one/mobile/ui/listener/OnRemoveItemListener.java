package com.alvinix.one.mobile.ui.listener;

import com.alvinix.one.mobile.ui.widget.Positionable;

/**
 * Called when the remove button of a list row is tapped. The row tells its own position.
 */
public interface OnRemoveItemListener {
    void onRemoveItem(Positionable item);
}
