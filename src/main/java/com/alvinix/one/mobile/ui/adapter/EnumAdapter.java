/*
 * Spinner adapter over enum constants that uses each constant's ordinal as the row id and lets an
 * optional listener decide which rows are enabled.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public class EnumAdapter<T extends Enum<T>> extends ChoiceFieldAdapter<T> {

    private CheckEnabledListener checkEnabledListener;

    public EnumAdapter(Context context) {
        super(context);
    }

    public EnumAdapter(Context context, T[] elements) {
        super(context, elements);
    }

    public EnumAdapter(Context context, List<T> elements) {
        super(context, elements);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).ordinal();
    }

    /**
     * Linear scan by ordinal that returns -1 if none matches. Example: with items [B, C] from an
     * enum declared A, B, C, id 2 returns position 1 and id 0 returns -1.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).ordinal() == id)
                return i;
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Without a listener, the check falls back to ArrayAdapter's default, which enables every
        // row.
        if (checkEnabledListener != null) {
            return checkEnabledListener.isEnabled(this, position);
        } else
            return super.isEnabled(position);
    }

    public void setCheckEnabledListener(CheckEnabledListener checkEnabledListener) {
        this.checkEnabledListener = checkEnabledListener;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public interface CheckEnabledListener {

        boolean isEnabled(BaseAdapter adapter, int position);
    }

}
