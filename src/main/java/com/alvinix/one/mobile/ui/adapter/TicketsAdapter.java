/*
 * Renders TicketInfo rows from ticket_item with a priority star icon, the formatted ticket number,
 * the user name and the update date. Child views are cached in a ViewHolder kept as the row's tag.
 * The priority-to-drawable map is static, filled once when the class loads, and shared by all
 * instances and by callers of getPriorityIcons.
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
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketPriority;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TicketsAdapter extends ArrayAdapter<TicketInfo> {
    /**
     * Keyed by ticket priority, valued by drawable resource id.
     */
    private static Map<TicketPriority, Integer> priorityIcons = new HashMap<>();

    static {
        priorityIcons.put(TicketPriority.LOW, R.drawable.ic_star_gray);
        priorityIcons.put(TicketPriority.NORMAL, R.drawable.ic_star_green);
        priorityIcons.put(TicketPriority.HIGH, R.drawable.ic_star_orange);
        priorityIcons.put(TicketPriority.CRITICAL, R.drawable.ic_star_red);
    }

    private Context context = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public TicketsAdapter(Context context) {
        super(context, R.layout.ticket_item);

        this.context = context;
        sdf.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Wraps add and returns this, so several tickets can be chained in one expression.
     */
    public TicketsAdapter addItem(TicketInfo ticket) {
        add(ticket);
        return this;
    }

    static class ViewHolder {
        ImageView icon;
        TextView row1;
        TextView row2;
        TextView row3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ticket_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.item_ticket_icon);
            viewHolder.row1 = convertView.findViewById(R.id.item_ticket_row1);
            viewHolder.row2 = convertView.findViewById(R.id.item_ticket_row2);
            viewHolder.row3 = convertView.findViewById(R.id.item_ticket_row3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TicketInfo ticket = getItem(position);

        // A null priority, or one missing from the map, makes get return null, and unboxing that
        // for setImageResource throws NullPointerException.
        viewHolder.icon.setImageResource(priorityIcons.get(ticket.priority));
        viewHolder.row1.setText(ticket.formatTicketNo(true));
        viewHolder.row2.setText(ticket.formatUserName());
        viewHolder.row3.setText(Utils.formatDate(ticket.updatedAt));
        return convertView;
    }

    /**
     * Returns the static map itself, not a copy, so a caller that changes it changes the icons
     * every adapter uses.
     */
    public static final Map<TicketPriority, Integer> getPriorityIcons() {
        return priorityIcons;
    }

}
