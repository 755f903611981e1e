/*
 * Base adapter for autocomplete fields over dictionary entries. Its Filter calls the subclass's
 * search and publishes the returned list as the adapter's rows, dropping one entry whose id was
 * marked through setItemForDelete. Subclasses supply search and the row views.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.alvinix.one.mobile.model.DictionaryEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAutoCompleteAdapter<T extends DictionaryEntry> extends BaseAdapter implements Filterable, Searchable<T> {

    private final Context context;
    private List<T> results;

    /**
     * When true, a null constraint is searched as an empty string, so the dropdown lists every
     * value instead of nothing.
     */
    private boolean showAllValues;

    /**
     * Entry id left out of published results. It defaults to 0, so an entry with id 0 is dropped
     * until another id is set.
     */
    private int itemId;

    public BaseAutoCompleteAdapter(Context context) {
        this.context = context;
        results = new ArrayList<T>(0);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public T getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever the result list is replaced.
        return position;
    }

    public boolean isShowAllValues() {
        return showAllValues;
    }

    public void setShowAllValues(boolean showAllValues) {
        this.showAllValues = showAllValues;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint == null && showAllValues)
                    constraint = "";
                // A null constraint without showAllValues yields empty FilterResults with a count
                // of 0.
                if (constraint != null) {
                    List<T> results = search(constraint.toString(), null);
                    if (results != null) {
                        filterResults.values = results;
                        filterResults.count = results.size();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Empty or missing results keep the previous list but invalidate the view.
                if (results != null && results.count > 0) {
                    BaseAutoCompleteAdapter.this.results = (List<T>) results.values;
                    // Removes at most the first matching entry from the list that search returned,
                    // then breaks at once; carrying on with the for-each loop after remove could
                    // throw ConcurrentModificationException.
                    for (DictionaryEntry entry : BaseAutoCompleteAdapter.this.results) {
                        if (entry.getEntryId() == itemId) {
                            BaseAutoCompleteAdapter.this.results.remove(entry);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public List<T> getResults() {
        return results;
    }

    public Context getContext() {
        return context;
    }

    public void setItemForDelete(int itemId) {
        this.itemId = itemId;
    }
}
