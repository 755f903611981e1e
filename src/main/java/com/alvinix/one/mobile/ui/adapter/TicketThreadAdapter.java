/*
 * Shows ticket thread entries, where the root of item_thread is a ThreadItem view that binds
 * itself from a Thread model and the file-click listener given at construction.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ui.listener.OnFileClickListener;
import com.alvinix.one.mobile.ui.widget.ThreadItem;

public class TicketThreadAdapter extends ArrayAdapter<com.alvinix.one.mobile.model.Thread> {

    private OnFileClickListener onFileClickListener;

    public TicketThreadAdapter(Context context, OnFileClickListener onFileClickListener) {
        super(context, R.layout.item_thread);
        this.onFileClickListener = onFileClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThreadItem threadItem;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The cast holds only while item_thread's root view is a ThreadItem; recycled rows
            // come from this adapter and are cast the same way.
            threadItem = (ThreadItem) inflater.inflate(R.layout.item_thread, parent, false);
        } else {
            threadItem = (ThreadItem) convertView;
        }

        // The model class is written out in full because a bare Thread would mean
        // java.lang.Thread.
        com.alvinix.one.mobile.model.Thread thread = getItem(position);

        threadItem.bindThread(thread, onFileClickListener);

        return threadItem;
    }

}
