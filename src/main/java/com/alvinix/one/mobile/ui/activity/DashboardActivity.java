/*
 * Shows a dashboard list of seven entries; five of them carry ticket counters taken from a
 * StaffTicketStatistics object, and tapping any entry opens the matching screen. The counters come
 * from one of three places: JSON in the launch intent, the saved instance state, or a
 * TicketStatisticsTask run through asyncTaskManager. onTaskComplete receives that task's result
 * and also the preferences fetched by showSettings. Each resume may register the device for
 * notifications, refreshes once if a stored flag asks for it, and queues a dictionary update. A
 * background login compares the account's portal product type with the current build and may show
 * a dialog saying the wrong app is installed.
 */
package com.alvinix.one.mobile.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.model.MyPreferences;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.StaffTicketStatistics;
import com.alvinix.one.mobile.network.NetworkService;
import com.alvinix.one.mobile.network.c1.AuthClient;
import com.alvinix.one.mobile.network.c1.ConfigOpCode;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.ui.activity.billable_time_and_cost.BillableTimeAndCostActivity;
import com.alvinix.one.mobile.ui.activity.users_and_organizations.UsersAndOrganizationsActivity;
import com.alvinix.one.mobile.ui.adapter.DashboardAdapter;
import com.alvinix.one.mobile.ui.model.DashboardItem;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;

import org.springframework.util.StringUtils;

public class DashboardActivity extends BackgroundTaskActivity {
    private static final String TAG = "Dashboard";
    /**
     * Bundle key under which onSaveInstanceState stores ticketStatistics as JSON and onCreate
     * reads it back after recreation.
     */
    private static final String TICKET_STATISTICS = "ticketStatistics";

    /**
     * Action ids stored in each DashboardItem. Both the click listener and onTaskComplete switch
     * on them, so every id must stay distinct. Ids 5 and 6 have no ticket counter.
     */
    private static final int ACTION_OPEN_TICKETS = 0;
    private static final int ACTION_MY_TICKETS = 1;
    private static final int ACTION_OVERDUE_TICKETS = 2;
    private static final int ACTION_UNASSIGNED_TICKETS = 3;
    private static final int ACTION_CLOSED_TICKETS = 4;
    private static final int ACTION_TIME_COST = 5;
    private static final int ACTION_USERS_ORGS = 6;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Starts as empty statistics, so the adapter can still be built when no JSON arrives or
     * parsing fails.
     */
    private StaffTicketStatistics ticketStatistics = new StaffTicketStatistics();
    private MenuItem miSettings;

    /**
     * When non-null, getTicketStatisticsTask returns this same instance instead of creating a new
     * task.
     */
    private TicketStatisticsTask fakeTicketStatisticsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asyncTaskManager.setCancelable(true);
        setContentView(R.layout.activity_dashboard);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Stays null when the activity is recreated, which the check before doRefresh relies on:
        // only a fresh launch without statistics in the intent starts a fetch.
        String jsonStaffTicketStatistics = null;
        if (savedInstanceState != null) {
            try {
                // A parse failure is ignored and keeps the empty default statistics.
                ticketStatistics = Utils.json2Obj(savedInstanceState.getString(TICKET_STATISTICS), StaffTicketStatistics.class);
            } catch (IOException ignore) {
            }
        } else {
            // The caller may pass statistics as JSON under the class name as the key. Blank or
            // unparseable text leaves the defaults in place.
            jsonStaffTicketStatistics = getIntent().getStringExtra(StaffTicketStatistics.class.getName());
            if (StringUtils.hasText(jsonStaffTicketStatistics)) {
                try {
                    ticketStatistics = Utils.json2Obj(jsonStaffTicketStatistics, StaffTicketStatistics.class);
                } catch (IOException ignore) {
                }
            }
            // The greeting is shown only on a fresh launch, so rotating the screen does not repeat
            // it.
            Staff staff = Settings.fetchUserDetails();
            Toast.makeText(DashboardActivity.this,
                    String.format(ServiceDeskApp.getStringById(R.string.greeting), staff.fullName),
                    Toast.LENGTH_LONG).show();
        }

        // The five ticket counters are copied from ticketStatistics here. The last two entries use
        // the constructor without a counter, and later refreshes change counters through
        // onTaskComplete.
        DashboardAdapter dashboardAdapter = new DashboardAdapter(this);
        dashboardAdapter
                .addItem(new DashboardItem(
                        ACTION_OPEN_TICKETS,
                        R.drawable.ic_open_tickets,
                        R.string.open_tickets,
                        R.string.open_tickets_desc,
                        ticketStatistics.open))
                .addItem(new DashboardItem(
                        ACTION_MY_TICKETS,
                        R.drawable.ic_my_tickets,
                        R.string.my_tickets,
                        R.string.my_tickets_desc,
                        ticketStatistics.my))
                .addItem(new DashboardItem(
                        ACTION_OVERDUE_TICKETS,
                        R.drawable.ic_overdue_tickets,
                        R.string.overdue_tickets,
                        R.string.overdue_tickets_desc,
                        ticketStatistics.overdue))
                .addItem(new DashboardItem(
                        ACTION_UNASSIGNED_TICKETS,
                        R.drawable.ic_unassigned_tickets,
                        R.string.unassigned_tickets,
                        R.string.unassigned_tickets_desc,
                        ticketStatistics.unassigned))
                .addItem(new DashboardItem(
                        ACTION_CLOSED_TICKETS,
                        R.drawable.ic_closed_tickets,
                        R.string.closed_tickets,
                        R.string.closed_tickets_desc,
                        ticketStatistics.closed))
                .addItem(new DashboardItem(
                        ACTION_TIME_COST,
                        R.drawable.ic_billable_time_and_cost,
                        R.string.billable_time,
                        R.string.billable_time_desc))
                .addItem(new DashboardItem(
                        ACTION_USERS_ORGS,
                        R.drawable.ic_users_and_organizations,
                        R.string.users_and_customers,
                        R.string.users_and_customers_desc));

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(dashboardAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target is chosen by action id rather than list position, so reordering the
                // addItem calls does not change where an entry leads.
                DashboardItem item = (DashboardItem) parent.getItemAtPosition(position);
                // All five ticket entries open the same list screen and differ only in the "range"
                // extra.
                Intent intent = new Intent();
                switch ((item.getActionId())) {
                    case ACTION_OPEN_TICKETS:
                        intent.setClass(DashboardActivity.this, TicketListActivity.class);
                        intent.putExtra("range", ServiceDeskApi.TicketRange.open);
                        startActivity(intent);
                        break;
                    case ACTION_MY_TICKETS:
                        intent.setClass(DashboardActivity.this, TicketListActivity.class);
                        intent.putExtra("range", ServiceDeskApi.TicketRange.my);
                        startActivity(intent);
                        break;
                    case ACTION_OVERDUE_TICKETS:
                        intent.setClass(DashboardActivity.this, TicketListActivity.class);
                        intent.putExtra("range", ServiceDeskApi.TicketRange.overdue);
                        startActivity(intent);
                        break;
                    case ACTION_UNASSIGNED_TICKETS:
                        intent.setClass(DashboardActivity.this, TicketListActivity.class);
                        intent.putExtra("range", ServiceDeskApi.TicketRange.unassigned);
                        startActivity(intent);
                        break;
                    case ACTION_CLOSED_TICKETS:
                        intent.setClass(DashboardActivity.this, TicketListActivity.class);
                        intent.putExtra("range", ServiceDeskApi.TicketRange.closed);
                        startActivity(intent);
                        break;
                    case ACTION_TIME_COST:
                        intent.setClass(DashboardActivity.this, BillableTimeAndCostActivity.class);
                        startActivity(intent);
                        break;
                    case ACTION_USERS_ORGS:
                        intent.setClass(DashboardActivity.this, UsersAndOrganizationsActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Fetches only on a fresh launch that received no statistics. Passing false builds the
        // task with no progress text.
        if (!StringUtils.hasText(jsonStaffTicketStatistics) && savedInstanceState == null) {
            doRefresh(false);
        }

        // The "isShowDialog" extra opens the acknowledgement dialog directly, without the
        // two-button prompt first.
        if (getIntent().getBooleanExtra("isShowDialog", false)) {
            showWrongAppAcceptedDialog();
        }

        // The stored email and password are used for a second, background login, but only when
        // isNeedShowLoginDialog allows it for this email.
        String email = Settings.fetchAuthority().sessionData.email;
        String password = Settings.fetchUserPassword();

        if (isNeedShowLoginDialog(email)) {
            new CheckUserLoginTask(email, password).execute();
        }
    }

    /**
     * Non-cancellable notice whose single button only dismisses it. It appears after the user
     * declines in showWrongAppDialog, or when the launch intent asks for it.
     */
    private void showWrongAppAcceptedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_wrong_app_title)
                .setMessage(R.string.dialog2_wrong_app_body)
                .setCancelable(false)
                .setPositiveButton(R.string.understand_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.show();
        // The dialog's buttons are available only after show(), so the caps change has to follow
        // it.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setAllCaps(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check device for Play Services APK. If check succeeds, proceed with Register FN
        if (!Settings.isSubscribeNotifications() && checkPlayServices()) {
            String refreshedToken = Settings.fetchFNToken();
            Log.i(TAG, "Firebase Registration Token fetched");
            // An empty token skips both saving it and sending it to the server.
            if (!refreshedToken.isEmpty()) {
                Settings.saveFNToken(refreshedToken);
                sendRegistrationToServer(refreshedToken);
                Log.i(TAG, "Start registration service");
            }
        }

        // The stored flag triggers one silent refresh and is then cleared. If a task is already
        // running, doRefresh drops the request, but the flag is still cleared.
        if (Settings.fetchIsNeedRefresh()) {
            doRefresh(false);
            Settings.saveIsNeedRefresh(false);
        }

        // The dictionary update is queued on every resume, whatever happened above.
        Intent intent = new Intent(this, NetworkService.class);
        intent.setAction("updateDictionaries");
        NetworkService.enqueueWork(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Saving the statistics as JSON lets counters survive recreation without a new fetch.
            // On a serialization error the key is simply not written.
            outState.putString(TICKET_STATISTICS, Utils.obj2Json(ticketStatistics));
        } catch (JsonProcessingException ignore) {
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        miSettings = menu.findItem(R.id.action_settings);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The settings item stays disabled while any task runs; onTaskComplete turns it back on.
        miSettings.setEnabled(!asyncTaskManager.isWorking());
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not close the screen normally; it goes through doActionLogout instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doActionLogout();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_ticket:
                doActionNewTicket();
                return true;
            case R.id.action_refresh:
                doRefresh(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the injected task when one is set; otherwise builds a new task for this staff id.
     * The cancelable flag decides whether progress text is shown.
     */
    public TicketStatisticsTask getTicketStatisticsTask(int staffId, boolean cancelable) {
        if (fakeTicketStatisticsTask != null) {
            return fakeTicketStatisticsTask;
        }
        return new TicketStatisticsTask(staffId, cancelable);
    }

    public void setFakeTicketStatisticsTask(TicketStatisticsTask task) {
        // Rejects any task whose enclosing class equals this activity's runtime class. For
        // example, a TicketStatisticsTask created by DashboardActivity itself is logged and
        // ignored, so only tasks declared inside another class are stored.
        if (task.getClass().getEnclosingClass().equals(getClass())) {
            Log.e(TAG, "don't call setFakeTicketStatisticsTask from DashboardActivity");
            return;
        }
        this.fakeTicketStatisticsTask = task;
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS makes this method return false.
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // A resolvable error shows the Play Services dialog, and cancelling it shows a toast.
            // An error the user cannot resolve finishes the activity.
            if (googleAPI.isUserResolvableError(result)) {
                Dialog errorDialog = googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(DashboardActivity.this, R.string.message_cancel_install_playservices, Toast.LENGTH_SHORT).show();
                    }
                });
                errorDialog.show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void doRefresh(boolean cancelable) {
        // Only one task runs at a time; a call made while the manager is busy is dropped, not
        // queued.
        if (!asyncTaskManager.isWorking()) {
            asyncTaskManager.setupTask(getTicketStatisticsTask(getCurrentStaff().staffId, cancelable));
        }
    }

    @Override
    public boolean onTaskComplete(Task task) {
        // A cancelled task's result is ignored, but the settings item is still re-enabled below.
        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                // Both task types started here return a failure as their result instead of
                // throwing it, so its message is shown as a toast.
                if (result instanceof Exception) {
                    Utils.toast(DashboardActivity.this, ((Exception) result).getMessage());
                } else if (result instanceof StaffTicketStatistics) {
                    this.ticketStatistics = (StaffTicketStatistics) result;

                    ListView listView = findViewById(R.id.listView);

                    DashboardAdapter adapter = (DashboardAdapter) listView.getAdapter();
                    boolean changed = false;
                    // Compares each item's counter with the new statistics. Entries with no ticket
                    // range map to -1, so they count as changed only if they held some other
                    // value.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        DashboardItem item = adapter.getItem(i);
                        int counter;
                        switch ((item.getActionId())) {
                            case ACTION_OPEN_TICKETS:
                                counter = ticketStatistics.open;
                                break;
                            case ACTION_MY_TICKETS:
                                counter = ticketStatistics.my;
                                break;
                            case ACTION_OVERDUE_TICKETS:
                                counter = ticketStatistics.overdue;
                                break;
                            case ACTION_UNASSIGNED_TICKETS:
                                counter = ticketStatistics.unassigned;
                                break;
                            case ACTION_CLOSED_TICKETS:
                                counter = ticketStatistics.closed;
                                break;
                            default:
                                counter = -1;
                        }
                        if (item.getCounter() != counter) {
                            item.setCounter(counter);
                            changed = true;
                        }
                    }
                    // The list is redrawn only when at least one counter actually differs.
                    if (changed) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (result instanceof MyPreferences) {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    intent.putExtra("my_preferences", (MyPreferences) result);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed fetch staffTicketStatistics", e);
            }
        }

        // miSettings is null until the options menu has been created.
        if (miSettings != null) {
            miSettings.setEnabled(true);
        }

        return true;
    }

    /**
     * Both buttons record, by email, that this dialog was shown. Declining then opens the
     * acknowledgement dialog. Accepting opens a store page through ACTION_VIEW, and if no activity
     * can handle it, a toast is shown; the email is recorded either way.
     */
    private void showWrongAppDialog(Authority authority) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_wrong_app_title)
                .setMessage(R.string.dialog_wrong_app_body)
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_wrong_app_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Settings.saveDialogWasShownFor(authority.sessionData.email);
                        showWrongAppAcceptedDialog();
                    }
                }).setPositiveButton(R.string.dialog_wrong_app_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.itarian")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DashboardActivity.this,
                                    R.string.error_no_app_found_to_open_link, Toast.LENGTH_LONG).show();
                        }

                        Settings.saveDialogWasShownFor(authority.sessionData.email);
                    }
                })
                .create();

        alertDialog.show();
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
    }

    @Override
    protected void showSettings() {
        // Requests the current preferences with ConfigOpCode.get; the MyPreferences branch of
        // onTaskComplete opens the settings screen with the result.
        asyncTaskManager.setupTask(new ConfigOpTask(
                getString(R.string.progress_get_settings),
                getCurrentStaff().staffId,
                ConfigOpCode.get,
                null));
    }

    public class TicketStatisticsTask extends Task {
        private final int staffId;

        public TicketStatisticsTask(int staffId, boolean cancelable) {
            // Only a cancelable refresh gets progress text; the silent refreshes pass false and
            // give null.
            super(cancelable ? getString(R.string.progress_refresh) : null);
            this.staffId = staffId;
        }

        @Override
        public Object doIt(Void... params) {
            try {
                // Any exception is returned as the result, and onTaskComplete shows its message as
                // a toast.
                return ServiceDeskClientFactory.getClient().getStaffTicketStatistics(staffId);
            } catch (Exception e) {
                Log.e("Task", "Failed to fetch staffTicketStatistics", e);
                return e;
            }
        }
    }

    /**
     * Attempt Register FN.
     */
    private void sendRegistrationToServer(String token) {
        Intent intent = new Intent(this, NetworkService.class);
        intent.setAction("subscribeNotifications");
        intent.putExtra("FirebaseToken", token);
        NetworkService.enqueueWork(this, intent);
    }

    /**
     * Runs outside asyncTaskManager, so it shows no progress and does not affect isWorking or
     * disable the settings item.
     */
    public class CheckUserLoginTask extends AsyncTask<Void, Void, Authority> {

        private final String email;
        private final String password;

        public CheckUserLoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected Authority doInBackground(Void... params) {
            Authority authority = null;

            try {
                // A NetworkServiceException leaves authority null, which onPostExecute treats as
                // nothing to do.
                authority = new AuthClient().login(email, password);
            } catch (NetworkServiceException e) {
                e.printStackTrace();
            }
            return authority;
        }

        @Override
        protected void onPostExecute(Authority authority) {
            super.onPostExecute(authority);

            if (authority == null) return;

            String portalProductType = authority.sessionData.portalProductType;
            String email = authority.sessionData.email;

            // The check is repeated with the email from the server response. A missing product
            // type ends processing here.
            if (portalProductType == null || !isNeedShowLoginDialog(email)) return;

            // The dialog appears only when the product type and the build disagree: one type
            // expects that build, the other expects any other build. Unknown types show nothing.
            switch (portalProductType) {
                case "itarian":
                    if (!ServiceDeskApp.isItarianBuild()) {
                        showWrongAppDialog(authority);
                    }
                    break;
                case "cybersecurity":
                    if (ServiceDeskApp.isItarianBuild()) {
                        showWrongAppDialog(authority);
                    }
                    break;
            }
        }
    }

}
