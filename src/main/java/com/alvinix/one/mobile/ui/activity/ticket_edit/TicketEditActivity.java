/*
 * Shows one ticket across five action-bar tabs and lets staff edit, claim, close, reopen, delete
 * or refresh it, or hand it to reply, note, transfer, assign and share screens. The ticket arrives
 * as a serialized TicketInfo in the saved state or the launch intent, and onResume copies it into
 * every tab's views once. Ticket operations go through a confirm dialog that sets the inherited
 * ticketOpCode and progressString and queues a TicketOpTask; onTaskComplete later reads
 * ticketOpCode to decide how to apply the result, so that field must be set before each task is
 * queued. Broadcasts carrying JSON thread or work-time data update the tabs through the inherited
 * handler, and the activity finishes with a result code that tells the caller what happened to the
 * ticket.
 */
package com.alvinix.one.mobile.ui.activity.ticket_edit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvinix.one.mobile.Constants;
import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.TicketInfo;
import com.alvinix.one.mobile.model.TicketMaterialResponseData;
import com.alvinix.one.mobile.model.TicketStatus;
import com.alvinix.one.mobile.model.TicketWorkTime;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.NetworkService;
import com.alvinix.one.mobile.network.c1.TicketOpCode;
import com.alvinix.one.mobile.ui.activity.BaseFragment;
import com.alvinix.one.mobile.ui.listener.FragmentTabListener;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.model.TabInfo;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.StopwatchPanel;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

public class TicketEditActivity extends StopwatchActivity {

    /**
     * Kinds of operation the confirm dialog can run; REPLY has no dialog setup, so its title and
     * question stay null and ticketOpCode keeps its previous value.
     */
    public enum TicketAction implements Serializable {
        SAVE, REFRESH, CLAIM, REPLY, CLOSE, DELETE, REOPEN
    }

    private static final String TAG = "TicketEditActivity";
    /**
     * Fragment tags: FragmentTabListener attaches each tab's fragment under its tag, and every
     * lookup in this class finds the fragment by that tag.
     */
    private static final String TICKET_DETAILS_TAG = "DETAILS";
    private static final String TICKET_INFO_TAG = "INFO";
    private static final String TICKET_THREAD_TAG = "THREAD";
    private static final String TICKET_TIME_TAG = "TIME SPENT";
    private static final String TICKET_MATERIALS_TAG = "MATERIALS";
    /**
     * Bundle and extra keys under which the ticket and the "already filled" flag are saved and
     * restored.
     */
    public static final String TICKET_INFO = "ticketInfo";
    public static final String TICKET_DATA_SET = "ticketDataSet";
    /**
     * Request codes for the child screens; the same values are reused as result codes, both those
     * read from children in onActivityResult and those this activity returns to its own caller.
     */
    private static final int ACTION_POST_REPLY = 1;
    private static final int ACTION_POST_INTERNAL_NOTE = 2;
    private static final int ACTION_DEPT_TRANSFER = 3;
    private static final int ACTION_ASSIGN_TICKET = 4;

    /**
     * Menu kept from onCreateOptionsMenu so that onTaskComplete can recompute item visibility
     * directly.
     */
    private Menu opMenu;
    /**
     * The ticket being edited; it is replaced whole after claim, get, reopen or a changed child
     * result, and is patched in place by the broadcast updates.
     */
    private TicketInfo ticketInfo;
    private StopwatchPanel stopwatchPanel;
    /**
     * True once setTicketData has filled the tabs, so that onResume does not overwrite the user's
     * edits on every resume; it survives rotation through the saved state.
     */
    private boolean ticketDataSet = false;
    /**
     * Set when the server copy of the ticket changed here, so that leaving through
     * cancelEditTicket reports ACTION_POST_INTERNAL_NOTE to the caller.
     */
    private boolean isTicketUpdated = false;

    /**
     * Tab order fixes each tab's navigation index, which is what onSaveInstanceState stores as
     * active_tab and onCreate restores.
     */
    private TabInfo[] builtInTabs = new TabInfo[]{
            new TabInfo(TICKET_INFO_TAG, R.string.tab_ticket_info, TicketEditInfoFragment.class, true),
            new TabInfo(TICKET_DETAILS_TAG, R.string.tab_ticket_details, TicketEditDetailsFragment.class, true),
            new TabInfo(TICKET_THREAD_TAG, R.string.tab_ticket_thread, TicketThreadFragment.class, false),
            new TabInfo(TICKET_TIME_TAG, R.string.tab_ticket_time, TicketTimeSpentFragment.class, false),
            new TabInfo(TICKET_MATERIALS_TAG, R.string.tab_ticket_materials, TicketMaterialsFragment.class, false)
    };

    /**
     * Reads the ticket, registers the broadcast receiver, builds the tabs, restores the selected
     * tab and asks NetworkService to refresh its dictionaries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_edit);

        // The receiver is registered before the early return below, so onDestroy can always
        // unregister it.
        IntentFilter dataChangedFilter = new IntentFilter(Constants.TICKET_EDIT_BROADCAST);
        // From API 33 a receiver must say whether other apps may reach it; here it is kept private
        // to this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataChanged, dataChangedFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataChanged, dataChangedFilter);
        }

        // After a restart the saved copy wins over the intent, so edits that reached ticketInfo
        // survive rotation.
        if (savedInstanceState != null) {
            ticketDataSet = savedInstanceState.getBoolean(TICKET_DATA_SET, false);
            ticketInfo = (TicketInfo) savedInstanceState.getSerializable(TICKET_INFO);
        } else {
            // A launch without extras makes args null and fails here; a launch whose extras lack
            // the ticket fails at the Assert below with IllegalArgumentException.
            Bundle args = getIntent().getExtras();
            ticketInfo = (TicketInfo) args.getSerializable(TICKET_INFO);
        }

        Assert.notNull(ticketInfo, "ticketInfo is null");
        setTitle(getString(R.string.ticket_number, ticketInfo.ticketNo));

        // setup action bar tabs
        ActionBar actionBar = getActionBar();
        // Without an action bar there are no tabs, so the rest of setup is skipped and
        // stopwatchPanel stays null.
        if (actionBar == null) {
            Log.e(TAG, "Action bar is not supported");
            return;
        }
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        for (TabInfo tabInfo : builtInTabs) {
            actionBar.addTab(actionBar.newTab().setText(tabInfo.labelId).
                    setTabListener(new FragmentTabListener<>(this, tabInfo.tag, tabInfo.fragmentClazz, R.id.ticket_edit_container))
            );
        }

        // Restoring the index after every tab has been added; index 0 is the first tab (INFO).
        if (savedInstanceState != null) {
            int activeTab = savedInstanceState.getInt("active_tab", 0);
            actionBar.setSelectedNavigationItem(activeTab);
        }

        // The stopwatch panel starts hidden; updateStopwatchPanel decides later whether it is
        // shown.
        stopwatchPanel = findViewById(R.id.stopwatch_panel);
        stopwatchPanel.setVisibility(View.GONE);

        // Queued as background work with the action string "updateDictionaries", so NetworkService
        // runs it apart from the UI thread.
        Intent intent = new Intent(this, NetworkService.class);
        intent.setAction("updateDictionaries");
        NetworkService.enqueueWork(this, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dataChanged);
    }

    /**
     * Saves the flag, the ticket and the selected tab index, the three values onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TICKET_DATA_SET, ticketDataSet);
        outState.putSerializable(TICKET_INFO, ticketInfo);

        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        int activeTab = actionBar.getSelectedNavigationIndex();
        outState.putInt("active_tab", activeTab);
    }

    /**
     * Fills the tabs before super.onResume runs, and only the first time, because ticketDataSet
     * then stays true.
     */
    @Override
    public void onResume() {
        if (!ticketDataSet) {
            setTicketData(ticketInfo);
        }

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_ticket, menu);
        opMenu = menu;
        return true;
    }

    /**
     * Shows each action only when the current staff member's permissions allow it and the ticket's
     * state fits.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Staff staffPermissions = getCurrentStaff();
        boolean isOpen = TicketStatus.OPEN.equals(ticketInfo.status);
        // A live stopwatch is the source of the paused state; without one, the flag stored on the
        // ticket is used.
        boolean isPaused = stopwatch != null ? stopwatch.isPaused() : ticketInfo.paused;

        // For example, on a paused open ticket, transfer, assign, claim, close and delete are
        // hidden, while reply, internal note, reopen rules and save are unaffected.
        menu.findItem(R.id.action_post_reply).setVisible(
                staffPermissions.canPostReply);
        menu.findItem(R.id.action_post_internal_note).setVisible(true);
        menu.findItem(R.id.action_dept_transfer).setVisible(
                staffPermissions.canTransferTicket && !isPaused);
        menu.findItem(R.id.action_assign_ticket).setVisible(
                staffPermissions.canAssignTicket && !isPaused);
        // Claim is offered only while no staff member is assigned, which is the case when staffId
        // is 0.
        menu.findItem(R.id.action_claim).setVisible(
                staffPermissions.canAssignTicket && ticketInfo.staffId == 0 && !isPaused);
        menu.findItem(R.id.action_close).setVisible(
                staffPermissions.canCloseTicket && isOpen && !isPaused);
        // Reopen is the reverse of close: it shows for any status other than OPEN, paused or not.
        menu.findItem(R.id.action_reopen_ticket).setVisible(
                staffPermissions.canCloseTicket && !isOpen);
        menu.findItem(R.id.action_delete).setVisible(
                staffPermissions.canDeleteTicket && !isPaused);
        menu.findItem(R.id.action_save).setVisible(
                staffPermissions.canEditTicket);

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Hides the keyboard first, then starts a child screen for the reply, note, transfer and
     * assign items, or opens the confirm dialog for the others.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utils.hideSoftKeyboard(this);

        switch (item.getItemId()) {
            // Up navigation is consumed here and goes through the same unsaved-changes check as
            // the back key.
            case android.R.id.home:
                cancelEditTicket();
                return true;
            case R.id.action_post_reply:
                Intent replyIntent = new Intent();
                replyIntent.putExtra("current ticket", ticketInfo);
                replyIntent.setClass(this, PostReplyActivity.class);
                startActivityForResult(replyIntent, ACTION_POST_REPLY);
                break;
            case R.id.action_post_internal_note:
                Intent noteIntent = new Intent();
                noteIntent.putExtra("current ticket", ticketInfo);
                noteIntent.setClass(this, PostInternalNoteActivity.class);
                startActivityForResult(noteIntent, ACTION_POST_INTERNAL_NOTE);
                break;
            case R.id.action_dept_transfer:
                Intent departmentTransferIntent = new Intent();
                departmentTransferIntent.putExtra("current ticket", ticketInfo);
                departmentTransferIntent.setClass(this, DeptTransferActivity.class);
                startActivityForResult(departmentTransferIntent, ACTION_DEPT_TRANSFER);
                break;
            case R.id.action_assign_ticket:
                Intent assignTicketIntent = new Intent();
                assignTicketIntent.putExtra("current ticket", ticketInfo);
                assignTicketIntent.setClass(this, AssignTicketActivity.class);
                startActivityForResult(assignTicketIntent, ACTION_ASSIGN_TICKET);
                break;
            case R.id.action_claim:
                showTicketActionConfirmDialog(TicketAction.CLAIM);
                break;
            case R.id.action_close:
                showTicketActionConfirmDialog(TicketAction.CLOSE);
                break;
            case R.id.action_reopen_ticket:
                showTicketActionConfirmDialog(TicketAction.REOPEN);
                break;
            case R.id.action_share_ticket:
                Intent shareTicketIntent = new Intent();
                shareTicketIntent.putExtra("current ticket", ticketInfo);
                shareTicketIntent.setClass(this, ShareTicketActivity.class);
                startActivity(shareTicketIntent);
                break;
            case R.id.action_refresh:
                refreshTicket();
                break;
            case R.id.action_delete:
                showTicketActionConfirmDialog(TicketAction.DELETE);
                break;
            // The && short-circuits, so the edit check runs only when no required field is empty;
            // if nothing changed, Save does nothing.
            case R.id.action_save:
                if (isRequiredFieldsFilled() && isTicketEdited()) {
                    showTicketActionConfirmDialog(TicketAction.SAVE);
                }
                break;
            default:
                break;
        }

        // Every item except Up reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key is consumed so that unsaved edits and unsaved stopwatch time are checked before
     * leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelEditTicket();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts on the child's result code; this method returns before updateActionBar is checked when
     * the code is ACTION_DEPT_TRANSFER, and ignores other codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean updateActionBar = false;
        switch (resultCode) {
            // The child returns an updated ticket under "current ticket", and it replaces the
            // local copy before the comparisons below.
            case ACTION_POST_INTERNAL_NOTE: {
                TicketInfo oldTicketInfo = ticketInfo;
                ticketInfo = (TicketInfo) data.getSerializableExtra("current ticket");
                setTicketData(ticketInfo);
                isTicketUpdated = true;

                // A toast is shown only when the status changed and the new status is OPEN,
                // meaning the child reopened the ticket.
                if (!oldTicketInfo.status.equals(ticketInfo.status) && TicketStatus.OPEN.equals(ticketInfo.status)) {
                    Utils.toast(getApplicationContext(),
                            getString(R.string.ticket_reopened, ticketInfo.ticketNo));
                    updateActionBar = true;
                }

                // A new assignee who is the current staff member keeps the screen open with a
                // refreshed panel; any other assignee ends the screen.
                if (oldTicketInfo.staffId != ticketInfo.staffId) {
                    if (ticketInfo.staffId == getCurrentStaff().staffId) {
                        updateActionBar = true;
                    } else {
                        finishActivityWithResult(ACTION_POST_INTERNAL_NOTE);
                    }
                }
                break;
            }
            // This code is taken to mean the ticket left this user's hands, so the screen shows
            // the closed toast and finishes with the same code.
            case ACTION_DEPT_TRANSFER: {
                Utils.toast(getApplicationContext(),
                        getString(R.string.ticket_closed, ticketInfo.ticketNo));
                finishActivityWithResult(ACTION_DEPT_TRANSFER);
                return;
            }
        }

        if (updateActionBar) {
            updateStopwatchPanel(true, true, true);
        }
    }

    /**
     * Reads every tab's fields and shows all collected validation errors in one alert, returning
     * false if there was any.
     */
    private boolean isRequiredFieldsFilled() {
        List<String> errors = new LinkedList<>();
        Map<String, Object> data = new HashMap<>();

        // Every tab fragment must already be attached under its tag, since the lookup result is
        // used without a null check; the collected values themselves are discarded.
        for (TabInfo tabInfo : builtInTabs) {
            BaseFragment fragment = (BaseFragment)getFragmentManager().findFragmentByTag(tabInfo.tag);
            Utils.getData(data, errors, fragment.getView());
        }

        // Errors are joined with newlines and trimmed, so for the errors "A" and "B" the alert
        // text is "A\nB" with no trailing newline.
        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String error : errors) {
                sb.append(error);
                sb.append("\n");
            }
            Utils.alert(
                    TicketEditActivity.this,
                    getString(R.string.title_input_errors),
                    sb.toString().trim(),
                    false,
                    true,
                    null,
                    null);

            return false;
        }

        return true;
    }

    /**
     * Applies work-time data from a broadcast; the work runs through the inherited handler, so the
     * fragments are touched from that handler's thread rather than the caller's.
     */
    public void updateTicketData(final TicketWorkTime workTime) {
        // The two totals are always replaced; the work-time list and the thread are replaced only
        // when the payload carries them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ticketInfo.timeSpent = workTime.timeSpent;
                ticketInfo.billableTime = workTime.billableTime;

                TicketEditInfoFragment fragment = (TicketEditInfoFragment)getFragmentManager().findFragmentByTag(TICKET_INFO_TAG);

                // The Info tab may not have these fields, so each one is updated only when found.
                InputField timeSpentField = fragment.findFieldByName("timeSpent");
                if(timeSpentField != null) {
                    timeSpentField.setValue(Utils.getFullDurationString(ticketInfo.timeSpent));
                }

                InputField billableTimeField = fragment.findFieldByName("billableTime");
                if(billableTimeField != null) {
                    billableTimeField.setValue(Utils.getFullDurationString(ticketInfo.billableTime));
                }

                if (workTime.worktime != null) {
                    ticketInfo.worktime = workTime.worktime;
                    TicketTimeSpentFragment timeSpentFragment = (TicketTimeSpentFragment) getFragmentManager().
                            findFragmentByTag(TICKET_TIME_TAG);
                    timeSpentFragment.update(ticketInfo);
                }

                if (workTime.thread != null) {
                    ticketInfo.thread = workTime.thread;
                    TicketThreadFragment threadFragment = (TicketThreadFragment) getFragmentManager().
                            findFragmentByTag(TICKET_THREAD_TAG);
                    threadFragment.updateThreads(ticketInfo.thread);
                }
            }
        });
    }

    /**
     * Applies materials data; a null payload is ignored, and materials and thread are each
     * replaced only when present.
     */
    public void updateTicketMaterial(final TicketMaterialResponseData ticketMaterialResponseData) {
        if(ticketMaterialResponseData == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ticketMaterialResponseData.materials != null) {
                    ticketInfo.materials = ticketMaterialResponseData.materials;
                    TicketMaterialsFragment materialsFragment = (TicketMaterialsFragment) getFragmentManager().
                            findFragmentByTag(TICKET_MATERIALS_TAG);
                    materialsFragment.updateTicketMaterials(ticketInfo.materials);
                }

                if (ticketMaterialResponseData.thread != null) {
                    ticketInfo.thread = ticketMaterialResponseData.thread;
                    TicketThreadFragment threadFragment = (TicketThreadFragment) getFragmentManager().
                            findFragmentByTag(TICKET_THREAD_TAG);
                    threadFragment.updateThreads(ticketInfo.thread);
                }

            }
        });
    }

    /**
     * Replaces the ticket's thread from a broadcast and redraws the Thread tab on the handler's
     * thread; a null list is ignored.
     */
    private void updateThreadData(final List<com.alvinix.one.mobile.model.Thread> thread) {
        if(thread == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                ticketInfo.thread = thread;
                TicketThreadFragment threadFragment = (TicketThreadFragment)getFragmentManager().findFragmentByTag(TICKET_THREAD_TAG);
                threadFragment.updateThreads(ticketInfo.thread);
            }
        });
    }

    /**
     * Copies a ticket into all five tabs: the field values through Utils.setData, then the thread,
     * time-spent and materials lists through each fragment's own update method.
     */
    private void setTicketData(TicketInfo tInfo) {
        Map<String, Object> data = tInfo.toMap();
        // The user field takes a User; the ticket carries it as separate user properties.
        data.put("userId", new User(tInfo.userId, tInfo.userName, tInfo.orgName));
        // The Info tab shows the times as text, under the names that updateTicketData uses.
        data.put("timeSpent", Utils.getFullDurationString(tInfo.timeSpent));
        data.put("billableTime", Utils.getFullDurationString(tInfo.billableTime));
        // The same map goes to every tab's view, so each tab picks up the keys its own fields use.
        for (TabInfo tabInfo : builtInTabs) {
            BaseFragment fragment = (BaseFragment)getFragmentManager().findFragmentByTag(tabInfo.tag);
            Utils.setData(data, fragment.getView(), false);
        }

        TicketThreadFragment threadFragment = (TicketThreadFragment)getFragmentManager().findFragmentByTag(TICKET_THREAD_TAG);
        threadFragment.updateThreads(tInfo.thread);

        TicketTimeSpentFragment timeSpentFragment = (TicketTimeSpentFragment) getFragmentManager().findFragmentByTag(TICKET_TIME_TAG);
        timeSpentFragment.update(tInfo);

        ((TicketMaterialsFragment) getFragmentManager().findFragmentByTag(TICKET_MATERIALS_TAG))
                .updateTicketMaterials(tInfo.materials);
        // Marks the tabs as filled, so onResume will not reload them over the user's edits.
        ticketDataSet = true;
    }

    /**
     * Reloads the ticket from the server; if any field was changed here, the user must confirm
     * first, since the reload replaces those edits.
     */
    private void refreshTicket() {
        if (isTicketEdited()) {
            showTicketActionConfirmDialog(TicketAction.REFRESH);
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("ticketId", ticketInfo.ticketId);
        data.put("staffId", Settings.fetchUserDetails().staffId);

        // Set before the task is queued, because onTaskComplete chooses its branch from this
        // field.
        ticketOpCode = TicketOpCode.get;
        asyncTaskManager.setCancelable(true);
        asyncTaskManager.setupTask(new TicketOpTask(
                ticketOpCode,
                data,
                getString(R.string.progress_refresh_ticket)));
    }

    /**
     * Compares both editable tabs against ticketInfo; both checks run before their results are
     * combined.
     */
    private boolean isTicketEdited() {
        TicketEditInfoFragment infoFragment = (TicketEditInfoFragment)
                getFragmentManager().findFragmentByTag(TICKET_INFO_TAG);
        TicketEditDetailsFragment detailsFragment = (TicketEditDetailsFragment)
                getFragmentManager().findFragmentByTag(TICKET_DETAILS_TAG);

        boolean infoFragmentEdited = infoFragment.isTicketEdited(ticketInfo);
        boolean detailsFragmentEdited = detailsFragment.isTicketEdited(ticketInfo);

        return infoFragmentEdited || detailsFragmentEdited;
    }

    /**
     * Builds and shows the confirm dialog for one action; the OK button completes the request data
     * and queues a TicketOpTask with the chosen op code.
     */
    private void showTicketActionConfirmDialog(final TicketAction ticketAction) {
        String dlgTitle = null;
        String dlgQuestion = null;
        String dlgExplanation = null;
        int dlgQuestionColor = Color.BLACK;
        // Tasks started from this dialog cannot be cancelled, unlike the direct refresh, which
        // allows it.
        asyncTaskManager.setCancelable(false);

        final Dialog dlg = new Dialog(this);
        dlg.setContentView(R.layout.dialog_edit_ticket_confirm);
        final Button btnOk = dlg.findViewById(R.id.button_ok);
        // Every request carries the ticket and the logged-in staff id; each action adds its own
        // keys on top of these.
        final Map<String, Object> data = new HashMap<>();
        data.put("ticketId", ticketInfo.ticketId);
        data.put("staffId", Settings.fetchUserDetails().staffId);

        // Besides the dialog texts, each case sets the shared ticketOpCode and progressString that
        // the OK handler and onTaskComplete read later.
        switch (ticketAction) {
            case SAVE:
                dlgTitle = getString(R.string.update_ticket, ticketInfo.ticketNo);
                dlgQuestion = getString(R.string.update_ticket_question);
                dlgExplanation = getString(R.string.reasons_editing);
                ticketOpCode = TicketOpCode.update;
                progressString = getString(R.string.progress_save_ticket);
                break;
            case CLAIM:
                dlgTitle = getString(R.string.claim_ticket, ticketInfo.ticketNo);
                dlgQuestion = getString(R.string.claim_ticket_question);
                ticketOpCode = TicketOpCode.claim;
                progressString = getString(R.string.progress_claim_ticket);
                break;
            case REPLY:
                break;
            case CLOSE:
                dlgTitle = getString(R.string.close_ticket, ticketInfo.ticketNo);
                dlgQuestion = getString(R.string.close_ticket_question);
                dlgExplanation = getString(R.string.reasons_status_change);
                ticketOpCode = TicketOpCode.close;
                progressString = getString(R.string.progress_close_ticket);
                break;
            case REOPEN:
                dlgTitle = getString(R.string.reopen_ticket, ticketInfo.ticketNo);
                dlgQuestion = getString(R.string.reopen_ticket_question);
                dlgExplanation = getString(R.string.reasons_status_change);
                ticketOpCode = TicketOpCode.reopen;
                progressString = getString(R.string.progress_reopen_ticket);
                break;
            case REFRESH:
                dlgTitle = getString(R.string.ticket_number, ticketInfo.ticketNo);
                dlgQuestion = getString(R.string.ask_refresh);
                dlgExplanation = getString(R.string.explanation_refresh);
                progressString = getString(R.string.progress_refresh_ticket);
                ticketOpCode = TicketOpCode.get;
                break;
            case DELETE:
                dlgTitle = getString(R.string.delete_ticket, ticketInfo.ticketNo);
                dlgQuestion = getString(R.string.delete_ticket_question);
                dlgExplanation = getString(R.string.delete_warning);
                dlgQuestionColor = Color.RED;
                ticketOpCode = TicketOpCode.delete;
                // The ticket number is sent with a delete, and it is also what the deletion toast
                // shows.
                data.put("ticketNo", ticketInfo.ticketNo);
                progressString = getString(R.string.progress_delete_ticket);
                break;
        }

        dlg.setTitle(dlgTitle);
        final TextField noteField = dlg.findViewById(R.id.ticket_confirm_note);
        final TextView explanationTextView = dlg.findViewById(R.id.ticket_confirm_explanation);
        ((TextView) dlg.findViewById(R.id.ticket_confirm_question)).setText(dlgQuestion);
        ((TextView) dlg.findViewById(R.id.ticket_confirm_question)).setTextColor(dlgQuestionColor);
        ((TextView) dlg.findViewById(R.id.ticket_confirm_explanation)).setText(dlgExplanation);

        // Claim, delete and refresh take no note: the explanation is shown as text, or hidden if
        // empty; the other actions show the explanation as the note field's label instead.
        if (ticketAction.equals(TicketAction.CLAIM)
                || ticketAction.equals(TicketAction.DELETE)
                || ticketAction.equals(TicketAction.REFRESH)) {
            noteField.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(dlgExplanation)) {
                explanationTextView.setText(dlgExplanation);
            } else {
                explanationTextView.setVisibility(View.GONE);
            }
        } else {
            explanationTextView.setVisibility(View.GONE);
            noteField.setLabel(dlgExplanation);
        }

        // Saving requires a reason: OK stays disabled until the note holds text, so typing "x"
        // enables it and clearing the field disables it again.
        if (ticketAction.equals(TicketAction.SAVE)) {
            noteField.setRequired(true);
            btnOk.setEnabled(false);

            noteField.setOnFieldChangeListener(new OnFieldChangeListener() {
                @Override
                public void onFieldChange(InputField source, What what) {
                    if (what.equals(What.VALUE)) {
                        String text = ((TextField) source).getValue();
                        btnOk.setEnabled(!TextUtils.isEmpty(text));
                    }
                }
            });
        } else {
            noteField.setRequired(false);
            btnOk.setEnabled(true);
        }

        dlg.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

        // The note and the tab data are read only when OK is pressed, so the request holds the
        // values as they are at that moment.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = noteField.getValue();
                switch (ticketAction) {
                    case SAVE: {
                        // Validation already ran before the dialog opened, so the errors go into a
                        // throwaway list and only the field values are kept.
                        for (TabInfo tabInfo : builtInTabs) {
                            BaseFragment fragment = (BaseFragment)getFragmentManager().findFragmentByTag(tabInfo.tag);
                            Utils.getData(data, new LinkedList<String>(), fragment.getView());
                        }
                        data.put("note", note);
                        break;
                    }

                    // Close and reopen send the note; claim, delete and refresh send only the base
                    // keys.
                    case CLOSE:
                    case REOPEN: {
                        data.put("note", note);
                        break;
                    }
                }
                // The dialog closes before the task is queued.
                dlg.cancel();
                asyncTaskManager.setupTask(new TicketOpTask(
                        ticketOpCode,
                        data,
                        progressString));
            }
        });

        dlg.show();
    }

    @Override
    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    @Override
    protected boolean isMainStopwatchActivity() {
        return true;
    }

    /**
     * Sets the result for the caller and finishes; after a delete, which reports
     * ACTION_ASSIGN_TICKET, the unsaved stopwatch time check is skipped.
     */
    private void finishActivityWithResult(int ticketActionCode) {
        setResult(ticketActionCode);
        finishActivity(ticketActionCode != ACTION_ASSIGN_TICKET);
    }

    /**
     * When asked, a stopwatch with unrecorded time opens the record-time dialog instead of
     * finishing.
     */
    private void finishActivity(boolean checkUnsavedTime) {
        if(checkUnsavedTime && getStopwatch() != null && getStopwatch().hasUnsavedTime()) {
            showStopwatchActionConfirmDialog(StopwatchAction.RECORD_WORK_TIME_ON_EXIT);
            return;
        }

        finish();
    }

    @Override
    public void logoutHandler() {
        super.logoutHandler();
    }

    /**
     * Asks for confirmation, and on the positive button leaves through the same unsaved-time check
     * as a normal exit.
     */
    private void exitWithConfirm(Activity activity, int titleId, int messageId) {
        Utils.alert(activity, titleId, messageId, true, true, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity(true);
            }
        });
    }

    /**
     * Lets the superclass handle the task first; otherwise the result is applied according to the
     * ticketOpCode that was set when the task was queued.
     */
    @Override
    public boolean onTaskComplete(Task task) {
        boolean handled = super.onTaskComplete(task);
        boolean updateActionBar = false;
        if (!handled) {
            try {
                Object taskResult = task.getResult();
                if (taskResult instanceof TicketInfo) {
                    // Claim, get and reopen return the new ticket, which is shown at once; update
                    // and close end the screen with a result code; pause and resume need nothing
                    // here.
                    switch (ticketOpCode) {
                        case claim:
                        case get:
                            ticketInfo = (TicketInfo) taskResult;
                            setTicketData(ticketInfo);
                            updateActionBar = true;
                            updateStopwatchPanel(true, true, true);

                            if (ticketOpCode.equals(TicketOpCode.claim)) {
                                isTicketUpdated = true;
                            }
                            break;

                        case update:
                            finishActivityWithResult(ACTION_POST_INTERNAL_NOTE);
                            break;
                        case close:
                            Utils.toast(getApplicationContext(),
                                    getString(R.string.ticket_closed, ticketInfo.ticketNo));
                            finishActivityWithResult(ACTION_DEPT_TRANSFER);
                            break;
                        case reopen:
                            ticketInfo = (TicketInfo) taskResult;
                            setTicketData(ticketInfo);
                            isTicketUpdated = true;

                            Utils.toast(getApplicationContext(),
                                    getString(R.string.ticket_reopened, ticketInfo.ticketNo));
                            updateActionBar = true;
                            updateStopwatchPanel(true, true, true);
                            break;
                        case resume:
                        case pause:
                            break;
                        default:
                            return false;
                    }
                } else if (taskResult == null && ticketOpCode.equals(TicketOpCode.delete)) {
                    Utils.toast(getApplicationContext(),
                            getString(R.string.ticket_deleted, ticketInfo.ticketNo));
                    finishActivityWithResult(ACTION_ASSIGN_TICKET);
                } else {
                    throw new IllegalArgumentException("Expected TicketInfo but " + (taskResult != null ? taskResult.getClass() : "null") + " returned");
                }
            } catch (Exception e) {
                // Errors are logged and the method still returns true, so the superclass does not
                // treat the task as unhandled.
                Log.e(TAG, "Unable to" + ticketOpCode.name() + " ticket:", e);
            }
        }

        // Calls onPrepareOptionsMenu directly with the saved menu, so item visibility reflects the
        // new ticket state at once.
        if (updateActionBar) {
            onPrepareOptionsMenu(opMenu);
        }
        return true;
    }

    /**
     * Handles Up and back: it reports earlier server changes, then either asks before discarding
     * edits or leaves through the stopwatch check.
     */
    private void cancelEditTicket() {
        // The result is set before any dialog, so it holds whether the user leaves now or after
        // confirming.
        if(isTicketUpdated) {
            setResult(ACTION_POST_INTERNAL_NOTE);
        }

        if (isTicketEdited()) {
            exitWithConfirm(TicketEditActivity.this, R.string.title_dlg_cancel_edit_ticket, R.string.ask_cancel_edit_ticket);
        } else {
            finishActivity(true);
        }
    }

    /**
     * Receives this app's ticket-edit broadcasts; each extra is an optional JSON string, and an
     * empty or missing one is skipped.
     */
    private BroadcastReceiver dataChanged = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            try {
                String threadData = intent.getStringExtra(Constants.TICKET_EDIT_BROADCAST_EXTRA_THREAD);
                // The thread list and the work-time object are parsed and applied independently;
                // an unreadable payload is logged, and any update parsed before it has already
                // been queued.
                if (!TextUtils.isEmpty(threadData)) {
                    updateThreadData(Utils.json2List(threadData, com.alvinix.one.mobile.model.Thread.class));
                }

                String workTimeData = intent.getStringExtra(Constants.TICKET_EDIT_BROADCAST_EXTRA_WORKTIME);

                if (!TextUtils.isEmpty(workTimeData)) {
                    updateTicketData(Utils.json2Obj(workTimeData, TicketWorkTime.class));
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable deserialize thread list.", e);
            }
        }
    };
}
