/*
 * Read and write access to a current page number; PaginationPanel numbers pages from 1.
 */
package com.alvinix.one.mobile.ui.widget;

public interface PaginationData {
    int getPageNo();
    void setPageNo(int number);
}
