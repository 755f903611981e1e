package com.alvinix.one.mobile.ui.listener;

import com.alvinix.one.mobile.ui.widget.InputField;

/**
 * Told when a field's value or one of its states changes. InputField does not report VALUE
 * changes made while it restores its saved state.
 */
public interface OnFieldChangeListener {

    /**
     * What changed on the field.
     */
    enum What {
        VALUE, REQUIRED, READ_ONLY, VISIBLE
    }

    void onFieldChange(InputField field, What what);
}
