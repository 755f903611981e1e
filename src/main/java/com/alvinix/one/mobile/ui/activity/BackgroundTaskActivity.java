/*
 * Base activity that owns a Handler and an AsyncTaskManager, and keeps background tasks across
 * configuration changes: onRetainNonConfigurationInstance hands the running task out, onCreate
 * gives it back to a new manager, and onDestroy cleans up. It also serves the shared options menu,
 * showing a new-notification count and hiding new-ticket for staff who may not create tickets, and
 * routes settings, logout, about and notifications choices. The logged-in staff record is loaded
 * lazily and cached for the life of the instance.
 */
package com.alvinix.one.mobile.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.AsyncTaskManager;
import com.alvinix.one.mobile.async.OnTaskCompleteListener;
import com.alvinix.one.mobile.data.NotificationsDataSource;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.User;

import java.util.Calendar;

/**
 * Root class for activity management.
 */
public abstract class BackgroundTaskActivity extends Activity implements OnTaskCompleteListener {

    private static final String TAG = "BackgroundTaskActivity";

    /**
     * Request code passed to startActivityForResult by both doActionNewTicket overloads, so the
     * ticket editor's result can be told apart in onActivityResult.
     */
    private static final int ACTION_NEW_TICKET = 1;

    public Handler handler;

    public AsyncTaskManager asyncTaskManager;

    /**
     * Null until getCurrentStaff first runs; after that it stays fixed for this instance, so later
     * changes to the stored details are not seen here.
     */
    private Staff currentStaff = null;

    // <editor-fold defaultstate="expanded" desc="Activity life cycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        handler = new Handler();

        // The manager has to exist before handleRetainedTask, which re-attaches whatever
        // retainTask returned from the previous instance before the configuration change.
        asyncTaskManager = new AsyncTaskManager(this, this);

        asyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // make sure any AsyncTask threads that access
        // the Activity are killed
        asyncTaskManager.cleanup();
    }
    // </editor-fold>

    @Override
    public Object onRetainNonConfigurationInstance() {

        // make sure any AsyncTask threads that are currently running are
        // stored in asyncTaskManager and not lost
        return asyncTaskManager.retainTask();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each findItem may return null when a subclass's menu lacks that item, so each update is
        // guarded.
        MenuItem notificationsItem = menu.findItem(R.id.action_notifications);
        if (notificationsItem != null) {
            // The count is read from the data source every time the menu is prepared; a count of 3
            // is formatted into the indicator string as the title.
            int notifNum =
                    new NotificationsDataSource(this).getCountNewNotification();
            notificationsItem.setTitle(getString(
                    R.string.action_notifications_with_indicator, notifNum));
        }

        MenuItem newTicketItem = menu.findItem(R.id.action_new_ticket);
        if (newTicketItem != null) {
            // Loads and caches the staff record on first use, so the new-ticket item appears only
            // when canCreateTicket is true.
            newTicketItem.setVisible(getCurrentStaff().canCreateTicket);
        }

        super.onPrepareOptionsMenu(menu);

        // Returning true keeps the menu shown, whatever the superclass returned.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /** Handle item selection */
        switch (item.getItemId()) {
            case R.id.action_settings:
                showSettings();
                return true;

            case R.id.action_logout:
                doActionLogout();
                return true;

            case R.id.action_about:
                showDialogAbout();
                return true;

            case R.id.action_notifications:
                showNotifications();
                return true;

            default:
                // Any id not handled above goes to the superclass, so subclasses can add their own
                // items.
                return super.onOptionsItemSelected(item);
        }
    }

    public void showDialogAbout() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);

        TextView textViewCopyright =
                dialog.findViewById(R.id.textview_copyright_year);
        // The text views are looked up in the dialog's own layout after setContentView, not in the
        // activity layout.
        textViewCopyright.setText("1.19.4");

        TextView textViewAllRightsReserved =
                dialog.findViewById(R.id.textview_app_all_rights_reserved);
        textViewAllRightsReserved.setText(getCopyright());

        dialog.show();
    }

    /**
     * Shows activity with application notifications
     */
    protected void showNotifications() {
        // Hide all notifications if they exists
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted before opening the list, so the status bar
        // and the list don't show the same items twice.
        notificationManager.cancelAll();

        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With SINGLE_TOP an existing NotificationsActivity at the top of the stack is reused
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Handler for log out option
     */
    protected void doActionLogout() {
        // Shows a confirmation dialog; only the click listener passed last starts the logout.
        Utils.alert(BackgroundTaskActivity.this,
                R.string.action_logout,
                R.string.ask_logout,
                true,
                true,
                null,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logoutHandler();
                    }
                });
    }

    /**
     * Handler for logout action
     */
    protected void logoutHandler() {
        ServiceDeskApp.doLogout();
    }

    protected void doActionNewTicket() {
        Intent intent = new Intent(this, TicketCreateActivity.class);
        startActivityForResult(intent, ACTION_NEW_TICKET);
    }

    /**
     * Starts ticket editor to add a new ticket.
     */
    protected void doActionNewTicket(User newTicketUser) {
        Intent intent = new Intent(this, TicketCreateActivity.class);
        // The user goes in as the "user" extra so the editor can start with it set.
        intent.putExtra("user", newTicketUser);
        startActivityForResult(intent, ACTION_NEW_TICKET);
    }

    @NonNull
    public Staff getCurrentStaff() {
        // Lazy load: Settings is read only on the first call, and the same object is returned from
        // then on.
        if (currentStaff == null) {
            currentStaff = Settings.fetchUserDetails();
        }
        return currentStaff;
    }

    protected void showSettings() {
        Log.w(TAG, getClass().getSimpleName() + ".showSettings() is not implemented");
    }

    /**
     * Retrieves copyright.
     * @return Copyright string for the current year (from system)
     */
    private String getCopyright() {
        //Get the current year
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The year comes from the device clock at call time, so the text follows the system's
        // current year.
        return getString(R.string.comodo_all_rights_reserved, year);
    }

    protected boolean isNeedShowLoginDialog(String tag) {
        // True while the tag is not yet in the stored set of tags whose dialog was shown; once it
        // is added this returns false.
        return !Settings.fetchDialogWasShownFor().contains(tag);
    }
}
