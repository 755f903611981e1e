/*
 * A view that accepts hint text through setHint.
 */
package com.alvinix.one.mobile.ui.widget;

public interface Hintable {
    void setHint(CharSequence charSequence);
}
