/*
 * Shows one organization's report rows received from the list screen, together with the
 * organization name, the period and, for admins, the month fee and full-month count. All shown
 * data arrives as intent extras written by BillableTimeAndCostActivity, and nothing is fetched to
 * build the list. Tapping a row queues a GetTicketTask for that ticket, and onTaskComplete shows
 * either the ticket summary or the error message.
 */
package com.alvinix.one.mobile.ui.activity.billable_time_and_cost;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.ReportOrganization;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.activity.GetTicketTask;
import com.alvinix.one.mobile.ui.adapter.BillableTimeAdapterType;
import com.alvinix.one.mobile.ui.adapter.OrganizationFullStatisticAdapter;
import com.alvinix.one.mobile.ui.widget.LabelTextField;

import java.util.Date;

/**
 * Detailed time and cost report of one organization for the selected period.
 */
public class DetailsTimeAndCostActivity extends BackgroundTaskActivity {

    public static final String TAG = "DetailsTNCActivity";

    /**
     * Extra keys; the list screen writes values under these same constants, so both sides stay in
     * step.
     */
    public static final String REVENUE_DETAILS_REPORT = "revenueDetailsReport";
    public static final String DATE_FROM = "dateFrom";
    public static final String DATE_TO = "dateTo";
    public static final String FULL_MONTH = "fullMonth";

    private LabelTextField textfieldOrganization;
    private LabelTextField textfieldPeriod;
    private LabelTextField textfieldMonthFee;
    private LabelTextField textfieldFullMonth;

    private Date dateFrom;
    private Date dateTo;

    private ReportOrganization organization;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_time_and_cost);

        organization = (ReportOrganization) getIntent().getSerializableExtra(REVENUE_DETAILS_REPORT);
        // A missing date extra falls back to 0, which becomes the Unix epoch.
        dateFrom = new Date(getIntent().getLongExtra(DATE_FROM, 0));
        dateTo = new Date(getIntent().getLongExtra(DATE_TO, 0));

        ListView listView = findViewById(R.id.listview_organization_full_statistic);
        textfieldOrganization = findViewById(R.id.textfield_organization);
        textfieldPeriod = findViewById(R.id.textfield_period);
        textfieldMonthFee = findViewById(R.id.textfield_month_fee);
        textfieldFullMonth = findViewById(R.id.textfield_full_month);

        // The report extra is required here: organization is dereferenced without a check.
        textfieldOrganization.setValue(organization.orgName);
        // The period is the pair of field values recorded at the last successful report on the
        // list screen, formatted by Utils.formatShortestDate.
        textfieldPeriod.setValue(Utils.formatShortestDate(dateFrom) + " - " + Utils.formatShortestDate(dateTo));

        BillableTimeAdapterType adapterType;

        // Admins see the month-fee and full-month fields and the hourly-rate and sum headers;
        // other staff keep the layout's defaults.
        if (Settings.fetchUserDetails().admin) {
            adapterType = BillableTimeAdapterType.ADMIN;
            textfieldFullMonth.setVisibility(View.VISIBLE);
            textfieldMonthFee.setVisibility(View.VISIBLE);
            findViewById(R.id.textview_hourly_rate).setVisibility(View.VISIBLE);
            findViewById(R.id.textview_sum).setVisibility(View.VISIBLE);
            textfieldMonthFee.setValue(Utils.priceToString(organization.monthFee));
            // A missing full-month extra shows as 0.
            textfieldFullMonth.setValue(String.valueOf(getIntent().getIntExtra(FULL_MONTH, 0)));
        } else {
            adapterType = BillableTimeAdapterType.REGULAR_STAFF;
        }

        final OrganizationFullStatisticAdapter organizationFullStatisticAdapter = new OrganizationFullStatisticAdapter(this, adapterType);

        listView.setAdapter(organizationFullStatisticAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Looks up the tapped row's ticketId; the fetched ticket comes back through
                // onTaskComplete.
                asyncTaskManager.setupTask(new GetTicketTask(
                        organizationFullStatisticAdapter.getItem(position).ticketId,
                        getString(R.string.progress_get_ticket)));
            }
        });
        // Rows are added in the order the list screen sent them: reversed and capped at 1000
        // tickets.
        organizationFullStatisticAdapter.addAll(organization.tickets);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTaskComplete(Task task) {
        if (task != null && !task.isCancelled()) {
            try {
                Object obj = task.getResult();
                if (obj instanceof Exception) {
                    Utils.toast(this, ((Exception) obj).getMessage());
                } else if (obj instanceof TicketInfo) {
                    Utils.showTicketSummary((TicketInfo) obj, this);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed fetch staffTicketStatistics", e);
            }
        } else {
            Utils.toast(this, getString(R.string.operation_canceled));
        }
        return true;
    }
}
