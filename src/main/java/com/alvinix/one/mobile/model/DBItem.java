package com.alvinix.one.mobile.model;

/**
 * A row of a local SQLite table; id 0 means not stored yet.
 */
public interface DBItem {
    int getId();

    void setId(int id);
}
