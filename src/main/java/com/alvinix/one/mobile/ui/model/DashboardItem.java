package com.alvinix.one.mobile.ui.model;

/**
 * One row of the dashboard: an action with its icon, title, description and counter. A counter of
 * -1 means the row has none.
 */
public class DashboardItem {
    private final int actionId;
    private final int iconId;
    private final int titleId;
    private final int descId;
    private int counter;

    public DashboardItem(int actionId, int iconId, int titleId, int descId, int counter) {
        this.actionId = actionId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.descId = descId;
        this.counter = counter;
    }

    public DashboardItem(int actionId, int iconId, int titleId, int descId) {
        this(actionId, iconId, titleId, descId, -1);
    }

    public int getActionId() {
        return actionId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getDescId() {
        return descId;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
