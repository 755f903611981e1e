/*
 * Shows one summary row per ReportOrganization from item_organization_short_statistic:
 * organization name, spent time and billable time for every row, plus monthly fee and total sum
 * only for the ADMIN adapter type. Row views are found once when inflated, kept in a ViewHolder
 * set as the row's tag and reused when the list recycles the row. The adapter type comes from the
 * constructor and does not change, so every row of an instance shows the same columns.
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
import com.alvinix.one.mobile.model.ReportOrganization;

public class OrganizationShortStatisticAdapter extends ArrayAdapter<ReportOrganization> {

    private Context context;
    private BillableTimeAdapterType adapterType;

    public OrganizationShortStatisticAdapter(Context context, BillableTimeAdapterType adapterType) {
        super(context, R.layout.item_organization_short_statistic);
        this.context = context;
        this.adapterType = adapterType;
    }

    /**
     * Caches the five row views; being static, it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView textviewOrganization;
        TextView textviewMonthFee;
        TextView textviewBillableTime;
        TextView textviewTotal;
        TextView textviewSpentTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_organization_short_statistic, parent, false);

            viewHolder = new ViewHolder();

            // The organization name goes into the view with id textview_first_row, not one named
            // after organizations.
            viewHolder.textviewOrganization = convertView.findViewById(R.id.textview_first_row);
            viewHolder.textviewMonthFee = convertView.findViewById(R.id.textview_month_fee);
            viewHolder.textviewBillableTime = convertView.findViewById(R.id.textview_billable_time);
            viewHolder.textviewTotal = convertView.findViewById(R.id.textview_total);
            viewHolder.textviewSpentTime = convertView.findViewById(R.id.textview_spent_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReportOrganization reportOrganization = getItem(position);

        viewHolder.textviewOrganization.setText(reportOrganization.orgName);
        viewHolder.textviewSpentTime.setText(Utils.getShortDurationString(reportOrganization.spentTime));
        viewHolder.textviewBillableTime.setText(Utils.getShortDurationString(reportOrganization.billableTime));

        // For ADMIN the fee and total are formatted with priceToString and made visible; other
        // types leave both views untouched, as the inflated layout set them.
        switch (adapterType) {
            case ADMIN:
                viewHolder.textviewTotal.setVisibility(View.VISIBLE);
                viewHolder.textviewMonthFee.setVisibility(View.VISIBLE);
                viewHolder.textviewMonthFee.setText(Utils.priceToString(reportOrganization.monthFee));
                viewHolder.textviewTotal.setText(Utils.priceToString(reportOrganization.totalSum));
                break;
            default:
                break;
        }
        return convertView;
    }

}
