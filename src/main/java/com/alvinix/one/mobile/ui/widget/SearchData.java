/*
 * Read and write access to a text value, the type that OnSearchListener.onSearch receives.
 */
package com.alvinix.one.mobile.ui.widget;

public interface SearchData {
    String getText();
    void setText(String text);
}
