/*
 * Callback that PaginationPanel calls with itself whenever a button changes the page.
 */
package com.alvinix.one.mobile.ui.widget;

public interface OnPaginationListener {
    void onSearch(PaginationData paginationData);
}
