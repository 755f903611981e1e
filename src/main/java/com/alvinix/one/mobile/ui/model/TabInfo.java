/*
 * A plain mutable description of one tab: a tag, a label id, the fragment class to show, and
 * whether the tab has required fields.
 */
package com.alvinix.one.mobile.ui.model;

import com.alvinix.one.mobile.ui.activity.BaseFragment;

public class TabInfo {
    public String tag;
    public int labelId;
    public Class<? extends BaseFragment> fragmentClazz;
    public boolean hasRequiredFields;

    public TabInfo(String tag, int labelId, Class<? extends BaseFragment> fragmentClazz,
                   boolean hasRequiredFields) {
        this.tag = tag;
        this.labelId = labelId;
        this.fragmentClazz = fragmentClazz;
        this.hasRequiredFields = hasRequiredFields;
    }
}
