/*
 * Callback that receives a SearchData object carrying a text value.
 */
package com.alvinix.one.mobile.ui.widget;

public interface OnSearchListener {
    void onSearch(SearchData data);
}
