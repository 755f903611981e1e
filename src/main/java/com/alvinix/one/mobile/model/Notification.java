package com.alvinix.one.mobile.model;

/**
 * A received push message kept in the local database: its JSON text, time (ms) and unread flag.
 * An empty one is posted on the EventBus when a new message has been stored.
 */
public class Notification implements DBItem {
    private int id;
    private String data;
    private long date;
    private boolean isNew;

    public Notification() {
    }

    public Notification(String data, long date, boolean isNew) {
        this.data = data;
        this.date = date;
        this.isNew = isNew;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public long getDate() {
        return date;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
