/*
 * Builds dashboard tiles from DashboardItem entries added in a chain through addItem; each tile
 * has an icon, a title, a description and an optional counter. getView reuses recycled rows
 * through a ViewHolder stored in the row tag and binds the item at each position.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ui.model.DashboardItem;

public class DashboardAdapter extends ArrayAdapter<DashboardItem> {
    private final Context context;

    public DashboardAdapter(Context context) {
        super(context, R.layout.dashboard_item);
        this.context = context;
    }

    /**
     * Returns the adapter so several items can be added in one expression. Each add notifies the
     * list, as ArrayAdapter does by default.
     */
    public DashboardAdapter addItem(DashboardItem item) {
        add(item);
        return this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dashboard_item, parent, false);
            vh = new ViewHolder();
            vh.icon = convertView.findViewById(R.id.item_dash_icon);
            vh.title = convertView.findViewById(R.id.item_dash_title);
            vh.desc = convertView.findViewById(R.id.item_dash_desc);
            vh.counter = convertView.findViewById(R.id.item_dash_counter);
            convertView.setTag(vh);
        }

        DashboardItem item = getItem(position);
        vh.icon.setImageResource(item.getIconId());
        vh.title.setText(item.getTitleId());
        vh.desc.setText(item.getDescId());
        // A counter of -1 hides the badge, while any other value, 0 included, is shown as text.
        // INVISIBLE rather than GONE keeps the counter's space, so every tile keeps the same
        // layout.
        if (item.getCounter() != -1) {
            vh.counter.setVisibility(View.VISIBLE);
            vh.counter.setText(String.valueOf(item.getCounter()));
        } else {
            vh.counter.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView counter;
    }

}
