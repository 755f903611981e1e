package com.alvinix.one.mobile.network.c1.data;

import java.util.LinkedList;
import java.util.List;

/**
 * @description: Page containing portion of data and total count of items
 */
public class Page<T> {

    private int total;
    private List<T> items = new LinkedList<>();

    public Page() {
    }

    public Page(final int total, final List<T> items) {
        this.total = total;
        // A null list gives an empty page, so items is never null.
        if (items != null) {
            // Items are copied into the page's own list, so later changes to the caller's list do
            // not reach it.
            this.items.addAll(items);
        }
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the internal list itself, so changes by the caller alter the page.
     */
    public List<T> getItems() {
        return items;
    }
}
