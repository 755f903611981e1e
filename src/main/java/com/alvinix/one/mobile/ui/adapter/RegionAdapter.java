/*
 * ChoiceFieldAdapter over plain strings whose three constructors only forward to the parent, with
 * isEnabled overridden to return true so every position can be chosen.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;

import java.util.List;

public class RegionAdapter extends ChoiceFieldAdapter<String> {

    public RegionAdapter(Context context) {
        super(context);
    }

    public RegionAdapter(Context context, String[] strings) {
        super(context, strings);
    }

    public RegionAdapter(Context context, List<String> objects) {
        super(context, objects);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
