/*
 * Spinner adapter for dictionary entries that uses each entry's id as the row id and each entry's
 * enabled flag to gray out rows and make them unselectable.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;

import com.alvinix.one.mobile.model.DictionaryEntry;
import com.alvinix.one.mobile.ui.model.DictionaryEntryItem;

import java.util.List;

public class DictionaryAdapter extends ChoiceFieldAdapter<DictionaryEntry> {

    public DictionaryAdapter(Context context) {
        super(context);
    }

    public DictionaryAdapter(Context context, DictionaryEntry[] elements) {
        super(context, elements);
    }

    public DictionaryAdapter(Context context, List<DictionaryEntry> elements) {
        super(context, elements);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getEntryId();
    }

    /**
     * Finds the position through ArrayAdapter.getPosition, using a probe item that holds only the
     * id. The match therefore depends on the entries' equals accepting that probe, and the result
     * is -1 when nothing matches.
     */
    public int getPositionById(int id) {
        return getPosition(new DictionaryEntryItem(id, null));
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
