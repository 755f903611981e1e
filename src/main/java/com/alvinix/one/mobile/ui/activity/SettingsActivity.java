/*
 * Lets staff edit their push-notification preferences and save them to the server. onCreate takes
 * the original MyPreferences from the saved instance state, or else from the launching intent's
 * "my_preferences" extra, and copies it into thirteen check boxes. Each listener attached there
 * calls invalidateOptionsMenu, so onCreateOptionsMenu rebuilds a MyPreferences from the boxes
 * through getMyPreferences and shows Save only when it differs from the original. Save sends the
 * pushNotifications part in a ConfigOpTask run by asyncTaskManager, and onTaskComplete closes the
 * screen on success or toasts the error.
 */
package com.alvinix.one.mobile.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.MyPreferences;
import com.alvinix.one.mobile.network.c1.ConfigOpCode;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BackgroundTaskActivity {

	private static final String TAG = "MySettings";

	/**
	 * Bundle key under which onSaveInstanceState stores the original preferences and onCreate
	 * reads them back.
	 */
	private static final String ORIG_MY_PREFERENCES = "origMyPreferences";
	/**
	 * Baseline for deciding whether Save is shown. If neither the saved state nor the intent
	 * yields one it stays null, and then no box is filled and no listener is attached.
	 */
	private MyPreferences origMyPreferences = null;

	private MenuItem miSave;

	/**
	 * Boxes come in pairs, a notify box and a matching "My" box for my-tickets-only;
	 * ticketUnassigned has no pair.
	 */
	private CheckBox ticketAssignment;
	private CheckBox ticketAssignmentMy;
	private CheckBox ticketUnassigned;
	private CheckBox ticketReply;
	private CheckBox ticketReplyMy;
	private CheckBox ticketClosure;
	private CheckBox ticketClosureMy;
	private CheckBox ticketOverdue;
	private CheckBox ticketOverdueMy;
	private CheckBox ticketAnswer;
	private CheckBox ticketAnswerMy;
	private CheckBox ticketUpdate;
	private CheckBox ticketUpdateMy;

	/**
	 * Shared by boxes whose change needs no side effect beyond rebuilding the menu, which re-runs
	 * onCreateOptionsMenu and re-checks whether Save should be visible.
	 */
	private CompoundButton.OnCheckedChangeListener miSaveStateListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			invalidateOptionsMenu();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks this screen's background task as not cancelable, so the save progress cannot be
		// cancelled.
		asyncTaskManager.setCancelable(false);
		setContentView(R.layout.activity_settings);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		ticketAssignment = findViewById(R.id.setting_notifications_assignment);
		ticketAssignmentMy = findViewById(R.id.setting_notifications_assignment_my);
		ticketUnassigned = findViewById(R.id.setting_notifications_unassigned);
		ticketReply = findViewById(R.id.setting_notifications_reply);
		ticketReplyMy = findViewById(R.id.setting_notifications_reply_my);
		ticketClosure = findViewById(R.id.setting_notifications_closure);
		ticketClosureMy = findViewById(R.id.setting_notifications_closure_my);
		ticketOverdue = findViewById(R.id.setting_notifications_overdue);
		ticketOverdueMy = findViewById(R.id.setting_notifications_overdue_my);
		ticketAnswer = findViewById(R.id.setting_notifications_answer);
		ticketAnswerMy = findViewById(R.id.setting_notifications_answer_my);
		ticketUpdate = findViewById(R.id.setting_notifications_update);
		ticketUpdateMy = findViewById(R.id.setting_notifications_update_my);

		// After a recreation the saved baseline is used rather than the intent, so Save is still
		// compared against the preferences from the first opening.
		if (savedInstanceState != null) {
			origMyPreferences = (MyPreferences) savedInstanceState.getSerializable(ORIG_MY_PREFERENCES);
		} else {
			Intent intent = getIntent();
			// The launching intent must carry extras, or getExtras() returns null here; a missing
			// "my_preferences" entry only leaves the baseline null.
			origMyPreferences = (MyPreferences)intent.getExtras().getSerializable("my_preferences");
		}

		if (origMyPreferences != null) {
			// Each notify box is checked before its listener is attached, so this initial
			// setChecked neither rebuilds the menu nor toggles the paired box; the paired box's
			// enabled state is set by hand just after.
			ticketAssignment.setChecked(origMyPreferences.pushNotifications.ticketAssignment.notify);
            ticketAssignment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Turning a notify box off only disables its "My" box; the "My" box keeps its
					// checked value, and getMyPreferences still reads it.
					ticketAssignmentMy.setEnabled(isChecked);
					invalidateOptionsMenu();
				}
			});

			ticketAssignmentMy.setChecked(origMyPreferences.pushNotifications.ticketAssignment.myTicketsOnly);
            // Applies the listener's rule to the starting state. For example, notify false with
            // myTicketsOnly true gives a checked but disabled box.
            ticketAssignmentMy.setEnabled(ticketAssignment.isChecked());
            ticketAssignmentMy.setOnCheckedChangeListener(miSaveStateListener);
			ticketUnassigned.setChecked(origMyPreferences.pushNotifications.newUnassignedTicket);
            ticketUnassigned.setOnCheckedChangeListener(miSaveStateListener);
			ticketReply.setChecked(origMyPreferences.pushNotifications.replyResponse.notify);
            ticketReply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ticketReplyMy.setEnabled(isChecked);
					invalidateOptionsMenu();
				}
			});

			ticketReplyMy.setChecked(origMyPreferences.pushNotifications.replyResponse.myTicketsOnly);
            ticketReplyMy.setEnabled(ticketReply.isChecked());
            ticketReplyMy.setOnCheckedChangeListener(miSaveStateListener);
			ticketClosure.setChecked(origMyPreferences.pushNotifications.closeReopen.notify);
            ticketClosure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ticketClosureMy.setEnabled(isChecked);
					invalidateOptionsMenu();
				}
			});

			ticketClosureMy.setChecked(origMyPreferences.pushNotifications.closeReopen.myTicketsOnly);
            ticketClosureMy.setEnabled(ticketClosure.isChecked());
            ticketClosureMy.setOnCheckedChangeListener(miSaveStateListener);
			ticketOverdue.setChecked(origMyPreferences.pushNotifications.overdueNotdue.notify);
            ticketOverdue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ticketOverdueMy.setEnabled(isChecked);
					invalidateOptionsMenu();
				}
			});

			ticketOverdueMy.setChecked(origMyPreferences.pushNotifications.overdueNotdue.myTicketsOnly);
            ticketOverdueMy.setEnabled(ticketOverdue.isChecked());
            ticketOverdueMy.setOnCheckedChangeListener(miSaveStateListener);
			ticketAnswer.setChecked(origMyPreferences.pushNotifications.answeredUnanswered.notify);
            ticketAnswer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ticketAnswerMy.setEnabled(isChecked);
					invalidateOptionsMenu();
				}
			});

			ticketAnswerMy.setChecked(origMyPreferences.pushNotifications.answeredUnanswered.myTicketsOnly);
            ticketAnswerMy.setEnabled(ticketAnswer.isChecked());
            ticketAnswerMy.setOnCheckedChangeListener(miSaveStateListener);
			ticketUpdate.setChecked(origMyPreferences.pushNotifications.ticketUpdate.notify);
            ticketUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ticketUpdateMy.setEnabled(isChecked);
					invalidateOptionsMenu();
				}
			});

			ticketUpdateMy.setChecked(origMyPreferences.pushNotifications.ticketUpdate.myTicketsOnly);
            ticketUpdateMy.setEnabled(ticketUpdate.isChecked());
            ticketUpdateMy.setOnCheckedChangeListener(miSaveStateListener);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		miSave = menu.findItem(R.id.action_save);
		// Save stays hidden while the boxes match the original, so checking a box and then
		// unchecking it hides Save again.
		miSave.setVisible(!getMyPreferences().equals(origMyPreferences));
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the baseline is stored here; the current box states are not put in this Bundle.
		outState.putSerializable(ORIG_MY_PREFERENCES, origMyPreferences);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			// Reads the boxes at the moment Save is tapped.
			MyPreferences newSettings = getMyPreferences();
			Map<String, Object> values = new HashMap<>();
			// Only the pushNotifications object is sent, under the "pushNotifications" key.
			values.put("pushNotifications", newSettings.pushNotifications);
			// The task carries the progress text, the current staff id and the save op code; its
			// result comes back through onTaskComplete.
			asyncTaskManager.setupTask(new ConfigOpTask(
                    getString(R.string.progress_save_settings),
                    getCurrentStaff().staffId,
                    ConfigOpCode.save,
                    values));
			return true;
		// The Up button closes the screen without saving and without asking for confirmation.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onTaskComplete(Task task) {
		// A cancelled task is ignored, and the screen stays open.
		if (!task.isCancelled()) {
			try {
				Object result = task.getResult();
				// The task reports failure by returning an Exception as its result. Its message is
				// toasted and the screen stays open for another try; any other result counts as
				// success.
				if (result instanceof Exception) {
					Utils.toast(this, ((Exception)result).getMessage());
				} else {
					finish();
				}
			} catch (Exception e) {
				Log.e(TAG, "Failed to save settings", e);
			}
		}
		return true;
	}

	/**
	 * Builds a fresh MyPreferences and sets only the pushNotifications flags from the boxes.
	 * Disabled "My" boxes are read like any other. Anything else in MyPreferences keeps what its
	 * constructor gives it.
	 */
	private MyPreferences getMyPreferences() {
		MyPreferences myPreferences = new MyPreferences();
		myPreferences.pushNotifications.ticketAssignment.notify = ticketAssignment.isChecked();
		myPreferences.pushNotifications.ticketAssignment.myTicketsOnly = ticketAssignmentMy.isChecked();
		myPreferences.pushNotifications.newUnassignedTicket = ticketUnassigned.isChecked();
		myPreferences.pushNotifications.replyResponse.notify = ticketReply.isChecked();
		myPreferences.pushNotifications.replyResponse.myTicketsOnly = ticketReplyMy.isChecked();
		myPreferences.pushNotifications.closeReopen.notify = ticketClosure.isChecked();
		myPreferences.pushNotifications.closeReopen.myTicketsOnly = ticketClosureMy.isChecked();
		myPreferences.pushNotifications.overdueNotdue.notify = ticketOverdue.isChecked();
		myPreferences.pushNotifications.overdueNotdue.myTicketsOnly = ticketOverdueMy.isChecked();
		myPreferences.pushNotifications.answeredUnanswered.notify = ticketAnswer.isChecked();
		myPreferences.pushNotifications.answeredUnanswered.myTicketsOnly = ticketAnswerMy.isChecked();
		myPreferences.pushNotifications.ticketUpdate.notify = ticketUpdate.isChecked();
		myPreferences.pushNotifications.ticketUpdate.myTicketsOnly = ticketUpdateMy.isChecked();
		return myPreferences;
	}
}
