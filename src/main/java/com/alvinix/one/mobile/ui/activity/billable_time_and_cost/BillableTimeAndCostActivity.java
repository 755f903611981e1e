/*
 * Shows a paged, per-organization report of billable time over a date range (with fee and total
 * columns for admins) and opens a detail screen for a tapped organization. Every trigger funnels
 * into doRefresh: the pagination search, an organization change, the refresh menu item, first
 * creation and state restore. doRefresh checks the two date fields, advances the end date and
 * queues a GetRevenueReportTask on the background task manager. onTaskComplete then fills the
 * adapter and pagination totals and records fullMonth and the current dates, which the item click
 * handler passes to the detail screen as intent extras.
 */
package com.alvinix.one.mobile.ui.activity.billable_time_and_cost;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.ReportOrganization;
import com.alvinix.one.mobile.model.RevenueReport;
import com.alvinix.one.mobile.network.c1.ReportOpCode;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.adapter.BillableTimeAdapterType;
import com.alvinix.one.mobile.ui.adapter.OrganizationShortStatisticAdapter;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.widget.DateField;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.OnPaginationListener;
import com.alvinix.one.mobile.ui.widget.OrganizationField;
import com.alvinix.one.mobile.ui.widget.PaginationData;
import com.alvinix.one.mobile.ui.widget.PaginationPanel;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class BillableTimeAndCostActivity extends BackgroundTaskActivity implements OrganizationField.OrganizationListener {

    private final String TAG = "BillableTimeAndCost";

    private DateField dateFieldFrom;
    private DateField dateFieldTo;
    private OrganizationField organizationField;
    private PaginationPanel paginationPanel;
    private OrganizationShortStatisticAdapter organizationShortStatisticAdapter;

    /**
     * Full-month value from the last successful report, forwarded to the detail screen; stays 0
     * until a report arrives.
     */
    private int fullMonth;
    /**
     * Milliseconds of the range shown by the last successful report; initialised to the first of
     * the month at midnight and to now only when the activity is not being restored.
     */
    private long currentDateFrom;
    private long currentDateTo;

    /**
     * Report type picked once in onCreate from the admin flag and reused by every later refresh.
     */
    private ReportOpCode opCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billable_time_and_cost);

        ActionBar actionBar = getActionBar();
        // Without an action bar the method returns here, before any view, listener, adapter or
        // opCode is set up.
        if (actionBar == null) {
            Log.e(TAG, "Action bar is not supported");
            return;
        }

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        paginationPanel = findViewById(R.id.pagination_panel);
        paginationPanel.setOnPaginationListener(new OnPaginationListener() {
            @Override
            public void onSearch(PaginationData paginationData) {
                doRefresh();
            }
        });

        // On recreation the date fields are left as restored, so currentDateFrom and currentDateTo
        // stay 0 until a report completes.
        initDateFields(savedInstanceState != null);
        organizationField = findViewById(R.id.organization_field);
        organizationField.setOrganizationListener(this);
        organizationField.setOnFieldChangeListener(new OnFieldChangeListener() {
            @Override
            public void onFieldChange(InputField inputField, OnFieldChangeListener.What what) {
                // Another organization starts again from the first page
                paginationPanel.setPageNo(PaginationPanel.FIRST_PAGE_NO);
                doRefresh();
            }
        });

        ListView listView = findViewById(R.id.listview_organizations_short_statistic);

        BillableTimeAdapterType adapterType;

        // Admins get the revenue report and the extra month-fee and total headers; other staff get
        // the time report with those headers left as laid out.
        if (Settings.fetchUserDetails().admin) {
            opCode = ReportOpCode.revenue_report;
            adapterType = BillableTimeAdapterType.ADMIN;
            findViewById(R.id.textview_month_fee).setVisibility(View.VISIBLE);
            findViewById(R.id.textview_total).setVisibility(View.VISIBLE);
        } else {
            opCode = ReportOpCode.time_report;
            adapterType = BillableTimeAdapterType.REGULAR_STAFF;
        }

        organizationShortStatisticAdapter = new OrganizationShortStatisticAdapter(this, adapterType);
        listView.setAdapter(organizationShortStatisticAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(BillableTimeAndCostActivity.this, DetailsTimeAndCostActivity.class);
                ReportOrganization org = organizationShortStatisticAdapter.getItem(position);

                // Reverses a copy of the ticket list, leaving the adapter's own item as it is. Only
                // the first 1000 of the reversed order go into the intent extra, so a larger list
                // arrives truncated.
                if (org != null && org.tickets != null) {
                    org = new ReportOrganization(org.orgId, org.orgName, org.billableTime, org.monthFee, org.ticketSum,
                            org.totalSum, new LinkedList<>(org.tickets), org.spentTime);
                    Collections.reverse(org.tickets);
                    if (org.tickets.size() > 1000) {
                        org.tickets = new LinkedList<>(org.tickets.subList(0, 1000));
                    }
                }

                // The organization goes as a serializable extra and is read back with
                // getSerializableExtra by the detail screen.
                intent.putExtra(DetailsTimeAndCostActivity.REVENUE_DETAILS_REPORT, org);
                intent.putExtra(DetailsTimeAndCostActivity.DATE_FROM, currentDateFrom);
                intent.putExtra(DetailsTimeAndCostActivity.DATE_TO, currentDateTo);
                intent.putExtra(DetailsTimeAndCostActivity.FULL_MONTH, fullMonth);
                startActivity(intent);
            }
        });
        listView.setDivider(null);

        // A restored instance is loaded by onRestoreInstanceState instead, so the report is
        // requested once either way.
        if (savedInstanceState == null) {
            doRefresh();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        doRefresh();
    }

    /**
     * With skipDateRenew false, sets the range from midnight on the first of the current month to
     * now; on the 15th at 14:30 that is the 1st 00:00 to the 15th 14:30.
     */
    private void initDateFields(boolean skipDateRenew) {
        dateFieldFrom = findViewById(R.id.datefield_from);
        dateFieldTo = findViewById(R.id.datefield_to);

        if (!skipDateRenew) {
            currentDateFrom = new DateMidnight().withDayOfMonth(1).toDate().getTime();
            currentDateTo = DateTime.now().toDate().getTime();
            dateFieldFrom.setValue(new Date(currentDateFrom));
            dateFieldTo.setValue(new Date(currentDateTo));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_billable_time_and_cost, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_refresh) {
            doRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doRefresh() {
        // Both ends go through Utils.midnightOf with 0 before comparing, so the check compares
        // normalised values.
        Date dateFrom = Utils.midnightOf(dateFieldFrom.getValue(), 0);
        Date dateTo = Utils.midnightOf(dateFieldTo.getValue(), 0);

        // dateFrom must not be after dateTo
        if (dateTo.before(dateFrom)) {
            Utils.alert(this, getString(R.string.error), getString(R.string.error_date_from_greater_than_date_to), false, true, null, null);
        } else {
            // Equal from and to dates pass the check above and are then widened here by
            // Utils.nextDay, so a single-day range is still sent as a span.
            dateTo = Utils.nextDay(dateTo, 1);

            Organization organization = organizationField.getValue();
            // With no organization chosen, orgId is sent as null.
            Integer orgId = organization != null ? Integer.valueOf(organization.orgId) : null;

            // Times go as Unix timestamps with the device time-zone offset, the panel's current
            // page, the role's opCode and an agent id of 0.
            asyncTaskManager.setupTask(new GetRevenueReportTask(
                    Utils.java2UnixTimestamp(dateFrom.getTime()),
                    Utils.java2UnixTimestamp(dateTo.getTime()),
                    Utils.getTimeZoneOffset(),
                    orgId,
                    paginationPanel.getPageNo(),
                    opCode,
                    0
            ));
        }
    }

    /**
     * Replaces the whole adapter content with one page of organizations, then redraws the list.
     */
    private void setReport(List<ReportOrganization> orgList) {
        organizationShortStatisticAdapter.clear();
        organizationShortStatisticAdapter.addAll(orgList);
        organizationShortStatisticAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTaskComplete(Task task) {
        if (!task.isCancelled()) {
            try {
                Object obj = task.getResult();
                if (obj instanceof Exception) {
                    Utils.alert(this, getString(R.string.title_unable_fetch_reports), ((Exception) obj).getMessage(), false, true, null, null);
                } else if (obj instanceof RevenueReport) {
                    paginationPanel.setTotal(((RevenueReport) obj).totalOrgs);
                    paginationPanel.setResultTextView();
                    setReport(((RevenueReport) obj).orgs);

                    fullMonth = ((RevenueReport) obj).fullMonth;

                    // Dates are recorded only when both fields hold a positive time, so the detail
                    // screen receives the range of the last good report.
                    if (dateFieldFrom.getTimeInSeconds() > 0 && dateFieldTo.getTimeInSeconds() > 0) {
                        currentDateFrom = dateFieldFrom.getValue().getTime();
                        currentDateTo = dateFieldTo.getValue().getTime();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to fetch organizations", e);
            }
        } else {
            Utils.toast(this, getString(R.string.operation_canceled));
        }
        return true;
    }

    @Override
    public void onSelected(Organization organization) {
        paginationPanel.setPageNo(PaginationPanel.FIRST_PAGE_NO);
    }

    /**
     * Holds the request parameters captured when doRefresh queues it; doIt reads only these plus
     * the staff id.
     */
    public class GetRevenueReportTask extends Task {
        private long from;
        private long to;
        private int timezoneOffset;
        private Integer orgId;
        private int pageNo;
        private ReportOpCode opCode;
        private int agentId;

        public GetRevenueReportTask(long from, long to, int timezoneOffset, Integer orgId, int pageNo, ReportOpCode opCode, int agentId) {
            super(BillableTimeAndCostActivity.this.getString(R.string.getting_revenue_report));
            this.from = from;
            this.to = to;
            this.timezoneOffset = timezoneOffset;
            this.orgId = orgId;
            this.pageNo = pageNo;
            this.opCode = opCode;
            this.agentId = agentId;
        }

        @Override
        public Object doIt(Void... params) {
            // The staff id is read from Settings when the task runs, not when it is created.
            int staffId = Settings.fetchUserDetails().staffId;
            try {
                return ServiceDeskClientFactory.getClient().getRevenueReport(staffId, from, to, timezoneOffset, orgId, pageNo, PaginationPanel.DEFAULT_PAGE_SIZE, opCode, agentId);
            } catch (NetworkServiceException e) {
                e.printStackTrace();
                // A network failure is returned as the result so onTaskComplete can show its
                // message; other exceptions are not caught here.
                return e;
            }
        }
    }
}
