/*
 * Shows a form for creating or editing one user and carries out save, delete, register, notes and
 * ticket actions for it. The user arrives as the serialized "current user" extra; a null user
 * means the form is adding a new one, and that choice affects the menu, the dialogs and the
 * comparisons. Field edits refresh the options menu so Save tracks unsaved changes. Save and
 * Delete go through showActionDialog, which sets opCode and starts a UserOpTask with the form
 * data. onTaskComplete then branches on the result type. Result code 2 tells the calling list to
 * refresh.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.AccountStatus;
import com.alvinix.one.mobile.model.NoteType;
import com.alvinix.one.mobile.model.Organization;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.NoteOpCode;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.UserOpCode;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.activity.TicketListActivity;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.model.Notes;
import com.alvinix.one.mobile.ui.model.NotesList;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.OrganizationField;
import com.alvinix.one.mobile.ui.widget.SwitchField;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserActivity extends BackgroundTaskActivity {

    /**
     * Request code for RegisterUserActivity; onActivityResult checks only the result code, not
     * this value.
     */
    public static final int ACTION_REGISTER = 1;
    private String TAG = "UserActivity";
    private TextField userEmail;
    private TextField userFullName;
    private OrganizationField userOrganization;
    private TextField userPhone;
    private TextField userExt;
    private LabelTextField status;
    private User currentUser;
    private UserOpCode opCode;
    /**
     * Set from the dialog switch when a save is confirmed, and read in onTaskComplete to choose
     * between finishing and opening registration.
     */
    private boolean startRegistrationAfterSaving = false;
    /**
     * Makes onResume populate the form only once, so later resumes do not call setUserData again
     * and reapply currentUser over the fields.
     */
    private boolean userDataSet = false;
    private OnFieldChangeListener fieldChanged = new OnFieldChangeListener() {
        @Override
        public void onFieldChange(InputField field, OnFieldChangeListener.What what) {

            // Only value changes matter here; other kinds of field change are ignored.
            if (OnFieldChangeListener.What.VALUE.equals(what)) {
                if (currentUser != null) {
                    // Re-runs onPrepareOptionsMenu so the Save item's enabled state follows the
                    // edits; for a new user that method changes nothing.
                    invalidateOptionsMenu();
                }
                if (field == userPhone) {
                    // The extension field is shown only when the phone holds non-whitespace text;
                    // for example "  " trims to length 0 and hides it. The same flag is passed to
                    // setSaveResult.
                    boolean visible = userPhone.getValue().trim().length() > 0;
                    userExt.setVisibility(visible ? View.VISIBLE : View.GONE);
                    userExt.setSaveResult(visible);
                }
            }
        }
    };


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        ActionBar actionBar = getActionBar();
        // Returning here leaves currentUser unread and every field unbound, and later methods use
        // those fields.
        if (actionBar == null) {
            Log.e(TAG, "Action bar is not supported");
            return;
        }

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Null when the screen is opened to add a user, because both list screens start it without
        // this extra.
        currentUser = (User) getIntent().getSerializableExtra("current user");

        userEmail = findViewById(R.id.user_email);
        userFullName = findViewById(R.id.user_full_name);
        userOrganization = findViewById(R.id.user_organization);
        userPhone = findViewById(R.id.user_phone);
        userExt = findViewById(R.id.user_ext);
        status = findViewById(R.id.status_field);

        userEmail.setOnFieldChangeListener(fieldChanged);
        userFullName.setOnFieldChangeListener(fieldChanged);
        userOrganization.setOnFieldChangeListener(fieldChanged);
        userPhone.setOnFieldChangeListener(fieldChanged);
        userExt.setOnFieldChangeListener(fieldChanged);
    }

    /**
     * Returns true when the form differs from the given user, and also for a null user so that a
     * new user counts as edited. Checks run in order: email, name, organization, phone, extension,
     * and the first mismatch decides. A missing organization counts as a change only when the
     * user's orgId is non-zero. A chosen organization is compared with one built from orgName and
     * orgId.
     */
    private boolean isUserEdited(User user) {
        if (user == null) {
            return true;
        } else if (!userEmail.getValue().equals(user.email)) {
            return true;
        } else if (!userFullName.getValue().equals(user.fullName)) {
            return true;
        } else if (userOrganization.getValue() == null && user.orgId != 0) {
            return true;
        } else if (userOrganization.getValue() != null && !userOrganization.getValue().equals(new Organization(user.orgName, user.orgId))) {
            return true;
        } else if (!TextUtils.equals(userPhone.getValue(), user.phone)) {
            return true;
        } else {
            // Turns a null extension into "" on the user object itself, which changes currentUser,
            // so an empty extension field compares equal to a user with no extension.
            if (user.phoneExt == null) user.phoneExt = "";
            return !TextUtils.equals(user.phoneExt, userExt.getValue());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate fills the form, because the fields are bound by then.
        if (!userDataSet) {
            setUserData(currentUser);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // For a new user none of these items are touched, so the menu keeps the state inflated
        // from its resource.
        if (currentUser != null) {
            menu.findItem(R.id.action_save).setEnabled(isUserEdited(currentUser));
            menu.findItem(R.id.action_tickets).setVisible(true);
            menu.findItem(R.id.action_notes).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(true);

            if (currentUser.account == null) {
                // Register is offered only to a user who has no account yet.
                menu.findItem(R.id.action_register).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_user, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelUserEdit();
                return true;
            case R.id.action_save:
                // Save does nothing unless there is a change and validation passes;
                // isRequiredFieldsFilled shows its own alert on failure.
                if (isUserEdited(currentUser) && isRequiredFieldsFilled()) {
                    showActionDialog(UserAction.SAVE);
                }
                break;
            case R.id.action_register:
                Intent intent = new Intent(this, RegisterUserActivity.class);
				intent.putExtra("current user", currentUser);
                startActivityForResult(intent, ACTION_REGISTER);
                break;
            case R.id.action_tickets:
                intent = new Intent(this, TicketListActivity.class);
                intent.putExtra("range", ServiceDeskApi.TicketRange.user);
                intent.putExtra("rangeRefId", currentUser.userId);
                intent.putExtra("ticketsUserName", currentUser.fullName);
                intent.putExtra("ticketsOrgName", currentUser.orgName);
                startActivity(intent);
                break;
            case R.id.action_notes:
                Map<String, Object> filter = new HashMap<String, Object>();
                // The key is built from NoteType.USER's value and the user id. onTaskComplete
                // passes the same expression to Notes, so the notes screen uses the same key.
                filter.put("extId", NoteType.USER.getValue() + currentUser.userId);
                // The fetched notes come back to onTaskComplete as a List.
                asyncTaskManager.setupTask(new NoteOpTask(getString(R.string.fetching_notes), NoteOpCode.get, filter));
                break;
            case R.id.action_delete:
                showActionDialog(UserAction.DELETE);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation only when leaving would lose edits; otherwise it closes at once.
     */
    private void cancelUserEdit() {
        if (isUserEdited(currentUser)) {
            showActionDialog(UserAction.CANCEL);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
         * if REGISTER action was performed then inform the calling activity
		 * about it so that it can refresh user statuses
		 */
        if (resultCode == 6) {
			/*
			 * Refresh user data locally and send RESULT to the Users activity
			 */
            currentUser = (User) data.getSerializableExtra("current user");
            // The registration screen returns the updated user in the "current user" extra. The
            // request code is not checked, so any child that returns 6 takes this path, and it
            // then reports result 2 and closes.
            setUserData(currentUser);

            setResult(2);
			/*
			 * and finish current activity
			 */
            finish();
        }
    }

    @Override
    public boolean onTaskComplete(final Task task) {

        // A cancelled task only shows a toast, whatever it was.
        if (task.isCancelled()) {
            Utils.toast(this, getString(R.string.operation_canceled));
        } else {
            try {
                Object result = task.getResult();
                // The result type picks the branch: an Exception from a failed task, a List from
                // the notes fetch, a User from a save, or null after a delete.
                if (result instanceof Exception) {
                    Utils.alert(this, getString(R.string.title_dlg_error), ((Exception) result).getMessage(), false, true, null, null);
                } else if (result instanceof java.util.List<?>) {
					/*
					 * Show fetched notes using separate Activity
					 * */
                    Intent intent = new Intent(this, NotesActivity.class);
                    intent.putExtra("notes", new Notes(currentUser.fullName,
                            new NotesList((List) result), NoteType.USER.getValue() + currentUser.userId
                    ));
                    startActivity(intent);
                } else if (result instanceof User) {
                    // The returned user replaces the local copy, so later comparisons and the
                    // registration screen use the saved data, including its id.
                    currentUser = (User) result;
                    setUserData(currentUser);
                    // The user is saved, so the caller refreshes even if registration is cancelled.
                    setResult(2);
                    // onActivityResult handles the registration result, and that path also
                    // finishes this screen with result 2.
                    if (startRegistrationAfterSaving) {
                        Intent intent = new Intent(this, RegisterUserActivity.class);
                        intent.putExtra("current user", currentUser);
                        startActivityForResult(intent, ACTION_REGISTER);
                    } else {
						/*
                         * Inform the calling activity that some user
						 * properties was modified and finish current activity
						 * */
                        setResult(2);
                        finish();
                    }
                } else if (result == null && opCode.equals(UserOpCode.delete)) {
					/*
					 * Inform the calling activity that some user properties was
					 * modified and finish current activity
					 */
                    setResult(2);

                    Utils.toast(getApplicationContext(), getString(R.string.user_deleted, currentUser.fullName));

                    finish();
                }
            } catch (Exception e) {
                // Catches any exception thrown while handling the result, including starting an
                // activity; it is only logged.
                Log.e(TAG, "Unable to fetch notes", e);
            }
        }
        // Returns true on every path.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same check as Up, so unsaved edits prompt for confirmation.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            cancelUserEdit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * For an existing user, Utils.setData fills the views under the content root from
     * user.toMap(), and the status shows the account status, or GUEST when there is no account.
     * For a new user, the status is NEW and the organization is prefilled from the intent extras.
     */
    private void setUserData(final User user) {

        if (user != null) { // show user details
            Utils.setData(user.toMap(), this.findViewById(android.R.id.content), false);
            if (user.account != null) {
                status.setValue(user.account.status.toString());
            } else {
                status.setValue(AccountStatus.GUEST.toString());
            }
        } else { // show data for user registration
            status.setValue(AccountStatus.NEW.toString());
            int organizationId = getIntent().getIntExtra("organizationId", 0);
            String organizationName = getIntent().getStringExtra("organizationName");

            userOrganization.setValue(new Organization(organizationName, organizationId));

            // The organization is locked when an id was passed, as UserListActivity does, so the
            // user is added to that organization. With the default 0, as when
            // UsersAndOrganizationsActivity sends no extras, it stays editable.
            userOrganization.setReadOnly(organizationId != 0);
        }
        userDataSet = true;
    }

    /**
     * Builds the confirmation dialog for one action. For DELETE and SAVE it also sets the opCode
     * field, which the task and onTaskComplete read later. The data map gets userId only for an
     * existing user.
     */
    public void showActionDialog(final UserAction userAction) {

        final Dialog dialog = new Dialog(this);
        String dialogTitle = null;
        String question = null;
        String explanation = null;
        // Only delete turns the question and explanation red.
        int textColor = Color.BLACK;

        final Map<String, Object> data = new HashMap<String, Object>();

        dialog.setContentView(R.layout.action_confirm_dialog);
        final Button okButton = dialog.findViewById(R.id.button_ok);
        final Button cancelButton = dialog.findViewById(R.id.button_cancel);
        final SwitchField registerAfterSaving = dialog.findViewById(R.id.do_registration);

        if (currentUser != null) {
            data.put("userId", currentUser.userId);
        }

        switch (userAction) {
            case CANCEL:
                dialogTitle = getString(R.string.title_cancel_user);
                question = getString(R.string.message_cancel_user);
                explanation = getString(R.string.explonation_changes_data_lost);
                cancelButton.setText(R.string.negative_button_text);
                break;
            case DELETE:
                opCode = UserOpCode.delete;
                dialogTitle = getString(R.string.title_delete_user);
                question = getString(R.string.question_delete_user);
                explanation = getString(R.string.message_delete_user);
                textColor = Color.RED;
                break;
            case SAVE:
                if (currentUser != null) {
                    dialogTitle = getString(R.string.title_update_user);
                    question = getString(R.string.message_update_user);
                } else {
                    dialogTitle = getString(R.string.title_add_user);
                    question = getString(R.string.message_add_user);
                    // The option to register after saving appears only when adding a user.
                    dialog.findViewById(R.id.do_registration).setVisibility(View.VISIBLE);
                }

                opCode = UserOpCode.createUpdate;
                break;
        }

        dialog.setTitle(dialogTitle);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (userAction) {
                    case SAVE:
                        // The switch is read when OK is pressed, before the task starts.
                        startRegistrationAfterSaving = registerAfterSaving.getValue();
                        // Collects the field values into data, which already holds userId for an
                        // existing user; the error list is thrown away because validation already
                        // ran before the dialog opened.
                        Utils.getData(data, new LinkedList<String>(),
                                UserActivity.this.findViewById(android.R.id.content));
                        // The staff id comes from the logged-in staff details in Settings.
                        asyncTaskManager.setupTask(new UserOpTask(getString(R.string.progress_string_saving_user), opCode, Settings.fetchUserDetails().staffId, data));
                        break;
                    case DELETE:
                        asyncTaskManager.setupTask(new UserOpTask(getString(R.string.progress_string_deleting_user), opCode, Settings.fetchUserDetails().staffId, data));
                        break;
                    case CANCEL:
                        // Cancel discards the edits by closing; no task is started.
                        finish();
                        break;
                }

                // The dialog closes after every confirmed action.
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        ((TextView) dialog.findViewById(R.id.confirm_question)).setText(question);
        ((TextView) dialog.findViewById(R.id.confirm_question)).setTextColor(textColor);
        ((TextView) dialog.findViewById(R.id.confirm_explanation)).setText(explanation);
        ((TextView) dialog.findViewById(R.id.confirm_explanation)).setTextColor(textColor);
        dialog.show();
    }

    /**
     * Runs Utils.getData on a throwaway map only for the errors it adds, then adds an email format
     * check. The errors are joined with newlines and trimmed, so two errors A and B give "A\nB".
     * On any error it shows an alert and returns false.
     */
    private boolean isRequiredFieldsFilled() {
        List<String> errors = new LinkedList<String>();

        Utils.getData(new HashMap<String, Object>(), errors, findViewById(android.R.id.content));

        if (!Utils.isValidEmail(userEmail.getValue())) {
            errors.add(getString(R.string.error_field_invalid, userEmail.getLabel()));
        }

        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String error : errors) {
                sb.append(error);
                sb.append("\n");
            }
            Utils.alert(this, getString(R.string.title_input_errors), sb.toString().trim(), false, true, null, null);

            return false;
        }
        return true;
    }

    /**
     * The value picks the dialog text and what the OK button does.
     */
    public enum UserAction implements Serializable {
        SAVE, DELETE, CANCEL
    }
}
