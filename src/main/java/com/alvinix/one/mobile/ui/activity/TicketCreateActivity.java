/*
 * Editor for a new ticket, with three action-bar tabs that each host a fragment. After the Save
 * confirmation, doActionSave collects field values from the view of every tab that has been
 * opened, reports missing required tabs and invalid input, adds ip and staffId, and runs a
 * SaveTicketTask. onTaskComplete toasts the new ticket number, sets result 5 and finishes; errors
 * are shown in an alert. Back and Up both ask before leaving. setFakeSaveTicketTask can inject a
 * substitute task, which getSaveTicketTask then returns in place of a real one.
 */
package com.alvinix.one.mobile.ui.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.NetworkService;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.ui.listener.FragmentTabListener;
import com.alvinix.one.mobile.ui.model.TabInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TicketCreateActivity extends BackgroundTaskActivity {
    private static final String TAG = "TicketCreateActivity";
    /**
     * Also used as the fragment tag of the info tab.
     */
    private static final String INFO_TAG = "INFO";

    /**
     * When set, getSaveTicketTask returns this instead of creating a task.
     */
    private SaveTicketTask fakeSaveTicketTask;

    /**
     * Order gives the tab order. Each tag is both the fragment's tag and the key doActionSave uses
     * to find it. The last flag marks tabs that have required fields, so a never-opened Info or
     * Details tab is an error while Response is not.
     */
    private TabInfo[] builtInTabs = new TabInfo[]{
            new TabInfo(INFO_TAG, R.string.tab_ticket_info, TicketInfoFragment.class, true),
            new TabInfo("DETAILS", R.string.tab_ticket_details, TicketDetailsFragment.class, true),
            new TabInfo("RESPONSE", R.string.tab_ticket_response, TicketResponseFragment.class, false),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saving cannot be cancelled from the progress display.
        asyncTaskManager.setCancelable(false);
        setContentView(R.layout.activity_ticket_editor);
        setTitle(R.string.title_activity_new_ticket);

        ActionBar actionBar = getActionBar();
        // Without an action bar the method returns early, so no tabs are created and no dictionary
        // update is queued.
        if (actionBar == null) {
            Log.e(TAG, "Action bar is not supported");
            return;
        }

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        for (TabInfo tabInfo : builtInTabs) {
            ActionBar.Tab tab = actionBar.newTab().setText(tabInfo.labelId)
                    .setTabListener(new FragmentTabListener<>(this, tabInfo.tag, tabInfo.fragmentClazz, R.id.ticket_editor_fragment_container));
            actionBar.addTab(tab);
        }
        // Restores the selected tab saved by onSaveInstanceState, falling back to the first tab.
        if (savedInstanceState != null) {
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("active_tab", 0));
        }

        // Queues NetworkService's "updateDictionaries" action as background work.
        Intent intent = new Intent(this, NetworkService.class);
        intent.setAction("updateDictionaries");
        NetworkService.enqueueWork(this, intent);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // The optional "user" extra is handed to every TicketInfoFragment as it attaches; other
        // fragments are left alone.
        User userCreatedFor = (User) getIntent().getSerializableExtra("user");
        if (userCreatedFor != null && fragment instanceof TicketInfoFragment) {
            ((TicketInfoFragment)fragment).setUser(userCreatedFor);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        outState.putInt("active_tab", actionBar.getSelectedNavigationIndex());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_ticket, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.exitWithConfirm(this, R.string.title_dlg_cancel_ticket, R.string.ask_cancel_ticket);
                return true;
            case R.id.action_save:
                doActionSave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key is consumed, and the confirmation dialog decides whether to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.exitWithConfirm(this, R.string.title_dlg_cancel_ticket, R.string.ask_cancel_ticket);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The op argument does not affect which task is built; a new task always wraps ticketData.
     */
    public SaveTicketTask getSaveTicketTask(TicketOpCode op, Map<String, Object> ticketData) {
        return fakeSaveTicketTask != null ? fakeSaveTicketTask : new SaveTicketTask(ticketData);
    }

    public void setFakeSaveTicketTask(SaveTicketTask fakeSaveTicketTask) {
        // Rejects tasks whose class is declared inside this activity, such as a plain
        // SaveTicketTask. It only logs, and the field keeps its old value.
        if (fakeSaveTicketTask.getClass().getEnclosingClass().equals(getClass())) {
            Log.e(TAG, "don't call setFakeSaveTicketTask from TicketCreateActivity");
        } else {
            this.fakeSaveTicketTask = fakeSaveTicketTask;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onTaskComplete(Task task) {
        // A cancelled task only produces a toast, and the screen stays open.
        if (!task.isCancelled()) {
            try {
                Object result = task.getResult();
                // The save task returns a NetworkServiceException as its result. Its message is
                // shown in an alert and the editor stays open.
                if (result instanceof Exception) {
                    Utils.alert(this, getString(R.string.title_unable_save_ticket), ((Exception)result).getMessage(), false, true, null, null);
                } else if (result instanceof Map) {
                    // The toast is shown only when the result map has a "ticketNo" entry. It uses
                    // the application context, so it outlives this finishing activity.
                    Object newTicketNo = ((Map<String,Object>)result).get("ticketNo");
                    if (newTicketNo != null) {
                        Utils.toast(ServiceDeskApp.instance(), getString(R.string.ticket_created, newTicketNo.toString()));
                    }
                    // Result code 5 goes back to whichever activity started this one for a result.
                    setResult(5);
                    finish();
                } else {
                    // A null result also reaches this branch: result.getClass() then throws, and
                    // the catch below logs it, leaving the screen open.
                    throw new IllegalArgumentException("Expected Map but " + result.getClass() + " returned");
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to save ticket:", e);
            }
        } else {
            Utils.toast(this, getString(R.string.operation_canceled));
        }
        return true;
    }

    /**
     * Nothing is collected until the user confirms in the dialog; the work runs in its click
     * listener.
     */
    private void doActionSave() {
        Utils.alert(this, R.string.title_dlg_save_ticket, R.string.ask_save_ticket, true, true, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> errors = new LinkedList<>();
                Map<String, Object> ticketData = new HashMap<>();
                for (TabInfo tabInfo : builtInTabs) {
                    // A fragment is found only if its tab has been opened. Utils.getData then adds
                    // that view's values to ticketData and any problems to errors.
                    BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag(tabInfo.tag);
                    if (fragment != null) {
                        Utils.getData(ticketData, errors, fragment.getView());
                    } else {
                        // An unopened tab adds an error naming its label only if it has required
                        // fields; otherwise it is skipped.
                        if (tabInfo.hasRequiredFields) {
                            errors.add(getString(R.string.error_tab_not_visited, getString(tabInfo.labelId)));
                        }
                    }
                }
                if (!errors.isEmpty()) {
                    // Errors are joined one per line, and trim drops the final newline. For
                    // example, two errors give "A\nB".
                    StringBuilder errorMessage = new StringBuilder();

                    for(String newError : errors) {
                        errorMessage.append(newError).append("\n");
                    }

                    Utils.alert(TicketCreateActivity.this, getString(R.string.title_input_errors), errorMessage.toString().trim(), false, true, null, null);
                } else {
                    // The ip entry is added only when a local address is found.
                    InetAddress address = Utils.getLocalAddress();
                    if (address != null) {
                        ticketData.put("ip", address.getHostAddress());
                    }
                    // Needs stored user details; the ticket is created under that staffId.
                    ticketData.put("staffId", Settings.fetchUserDetails().staffId);
                    // The keyboard is hidden before the progress display appears.
                    Utils.hideSoftKeyboard(TicketCreateActivity.this);
                    asyncTaskManager.setupTask(getSaveTicketTask(TicketOpCode.create, ticketData));
                }
            }
        });
    }

    /**
     * The task that actually saves a new ticket
     */
    public class SaveTicketTask extends Task {
        private Map<String, Object> ticketData;
        public SaveTicketTask(Map<String, Object> ticketData) {
            super(TicketCreateActivity.this.getString(R.string.progress_save_ticket));
            this.ticketData = ticketData;
            // The refresh flag is set when the task is built, before the save has run or
            // succeeded.
            Settings.saveIsNeedRefresh(true);
        }

        @Override
        public Object doIt(Void... params) {
            try {
                // Returns the client's result map. Only NetworkServiceException is turned into a
                // returned result.
                return ServiceDeskClientFactory.getClient().ticketCreate(ticketData);
            } catch (NetworkServiceException nse) {
                Log.e("Task", "Unable to save ticket:", nse);
                return nse;
            }
        }
    }
}
