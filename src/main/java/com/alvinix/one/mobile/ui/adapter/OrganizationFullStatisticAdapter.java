/*
 * Shows per-ticket report rows from item_organization_full_statistic: ticket number, asset name,
 * billable time and spent time for every row, plus hourly rate and sum only when the adapter type
 * passed at construction is ADMIN. Child views are cached in a ViewHolder stored as each row's tag
 * and reused when a row is recycled. The adapter type is fixed for the instance, so all rows of
 * one adapter show the same set of columns.
 */
package com.alvinix.one.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.ReportTicket;

public class OrganizationFullStatisticAdapter extends ArrayAdapter<ReportTicket> {

    private Context context;
    private BillableTimeAdapterType adapterType;

    public OrganizationFullStatisticAdapter(Context context, BillableTimeAdapterType adapterType) {
        super(context, R.layout.item_organization_full_statistic);
        this.context = context;
        this.adapterType = adapterType;
    }

    /**
     * Holds the six row views found once at inflation; because it is an inner class, each instance
     * also refers to its enclosing adapter.
     */
    public class ViewHolder {
        TextView textviewTicketNo;
        TextView textviewAsset;
        TextView textviewHourlyRate;
        TextView textviewBillableTime;
        TextView textviewSum;
        TextView textviewSpentTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_organization_full_statistic, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textviewTicketNo = convertView.findViewById(R.id.textview_ticket_no);
            viewHolder.textviewAsset = convertView.findViewById(R.id.textview_asset);
            viewHolder.textviewHourlyRate = convertView.findViewById(R.id.textview_hourly_rate);
            viewHolder.textviewBillableTime = convertView.findViewById(R.id.textview_billable_time);
            viewHolder.textviewSum = convertView.findViewById(R.id.textview_sum);
            viewHolder.textviewSpentTime = convertView.findViewById(R.id.textview_spent_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReportTicket reportTicket = getItem(position);

        viewHolder.textviewTicketNo.setText(reportTicket.ticketNo);
        viewHolder.textviewAsset.setText(reportTicket.assetName);
        // getShortDurationString takes an int, so both times are cast, dropping any fraction or
        // any part the int range cannot hold.
        viewHolder.textviewBillableTime.setText(Utils.getShortDurationString((int) reportTicket.billableTime));
        viewHolder.textviewSpentTime.setText(Utils.getShortDurationString((int) reportTicket.spentTime));

        // Only ADMIN sets the rate and sum text and makes those views visible; any other type
        // leaves them as the inflated layout declares.
        switch (adapterType) {
            case ADMIN:
                viewHolder.textviewHourlyRate.setVisibility(View.VISIBLE);
                viewHolder.textviewSum.setVisibility(View.VISIBLE);
                viewHolder.textviewHourlyRate.setText(Utils.priceToString(reportTicket.assetRate));
                viewHolder.textviewSum.setText(Utils.priceToString(reportTicket.sum));
                break;
            default:
                break;
        }

        return convertView;
    }

}
