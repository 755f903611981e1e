/*
 * Registers the user passed in the intent extra "current user" and hands the registered user back
 * to the caller. onCreate binds the form and links its fields: turning off the activation-email
 * switch reveals the password section and flips the save flag on its four fields, and the two
 * password-policy switches exclude each other. onResume fills the full name and, for a user
 * without an account, the email as user name. The register action asks for confirmation, gathers
 * form values with Utils.getData, validates them and starts a UserOpTask. onTaskComplete then
 * finishes with result code 6 and the returned user, while Back and Up both exit through a
 * confirmation dialog.
 */
package com.alvinix.one.mobile.ui.activity.users_and_organizations;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.async.Task;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Account;
import com.alvinix.one.mobile.model.User;
import com.alvinix.one.mobile.network.c1.UserOpCode;
import com.alvinix.one.mobile.ui.activity.BackgroundTaskActivity;
import com.alvinix.one.mobile.ui.listener.OnFieldChangeListener;
import com.alvinix.one.mobile.ui.widget.DictionaryField;
import com.alvinix.one.mobile.ui.widget.InputField;
import com.alvinix.one.mobile.ui.widget.LabelTextField;
import com.alvinix.one.mobile.ui.widget.SwitchField;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RegisterUserActivity extends BackgroundTaskActivity {

    private static final String TAG = "Register User";

    private User currentUser;
    private TextField userName;
    private TextField tempPswField;
    private TextField confPswField;

    private SwitchField dstField;
    private DictionaryField timezoneField;
    private SwitchField requirePwReset;
    private SwitchField forbidPwChange;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_user);

        // Show the Up button in the action bar
        final ActionBar mActionBar = getActionBar();

        // Without an action bar onCreate returns before any field or listener is bound, so the
        // rest of the form stays unset.
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);

        } else {
            Log.e(TAG, "Action bar is not supported");
            return;
        }

        // The same key is used for the user returned in onTaskComplete.
        currentUser = (User) getIntent().getSerializableExtra("current user");

        timezoneField = findViewById(R.id.user_time_zone);
        dstField = findViewById(R.id.daylight_saving);
        userName = findViewById(R.id.user_name);
        tempPswField = findViewById(R.id.user_temp_password);
        confPswField = findViewById(R.id.user_conf_password);
        requirePwReset = findViewById(R.id.require_pw_reset);
        forbidPwChange = findViewById(R.id.forbid_pw_change);

        // The actual Switch is the f_input child inside the send-activation-email field layout.
        Switch sendActivationEmailSwitch = findViewById(R.id.send_activation_email_filed).findViewById(R.id.f_input);
        // Checked before the listener is attached, so this initial state does not run the
        // listener; the password section's starting visibility and save flags come from the layout
        // and field defaults.
        sendActivationEmailSwitch.setChecked(true);
        sendActivationEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked means no activation email, so the password section is shown and its
                // four fields get setSaveResult(true); checking it again hides them and sets the
                // flag back to false, keeping all four in step.
                if (!isChecked) {
                    findViewById(R.id.container_psw_change).setVisibility(View.VISIBLE);
                    tempPswField.setSaveResult(true);
                    confPswField.setSaveResult(true);
                    requirePwReset.setSaveResult(true);
                    forbidPwChange.setSaveResult(true);

                } else {
                    findViewById(R.id.container_psw_change).setVisibility(View.GONE);
                    tempPswField.setSaveResult(false);
                    confPswField.setSaveResult(false);
                    requirePwReset.setSaveResult(false);
                    forbidPwChange.setSaveResult(false);

                }

            }
        });

        requirePwReset.setOnFieldChangeListener(new OnFieldChangeListener() {
            @Override
            public void onFieldChange(InputField field, What what) {
                // Only value changes count. Turning require-reset on sets forbid-change to false;
                // that fires forbid-change's listener, but its value is now false, so it does
                // nothing and the two listeners never loop.
                if (what == What.VALUE && requirePwReset.getValue()) {
                    forbidPwChange.setValue(Boolean.FALSE);
                }
            }
        });
        forbidPwChange.setOnFieldChangeListener(new OnFieldChangeListener() {
            @Override
            public void onFieldChange(InputField field, What what) {
                if (what == What.VALUE && forbidPwChange.getValue()) {
                    requirePwReset.setValue(Boolean.FALSE);
                }
            }
        });

    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to this screen rewrites the full name and, for a user
        // without an account, puts the email back into the user-name field over any edit.
        setUserData(currentUser);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_register_user, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and the Back key both leave only through this confirmation.
                Utils.exitWithConfirm(RegisterUserActivity.this, R.string.cancel_registration_title, R.string.cancel_registration_message);
                return true;
            case R.id.action_register:
                Utils.alert(this,  R.string.register_user_title,  R.string.register_user_message,
                            true, true, null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        // An Account is built only for a user who has none, from a
                                        // zero first value, the user's id, the chosen time-zone
                                        // entry id, the daylight-saving switch and the typed user
                                        // name.
                                        if (currentUser.account == null) {
                                            params.put("account", new Account(0, currentUser.userId, null, timezoneField.getValue().getEntryId(), dstField.getValue(), userName.getValue()));
                                        }
                                        // Fills params from every field under the content view;
                                        // the invalid-field list is thrown away here because
                                        // isRequiredFieldsFilled runs its own check.
                                        Utils.getData(params, new LinkedList<String>(), findViewById(android.R.id.content));

                                        if (isRequiredFieldsFilled()) {
                                            // params are built before validation, but the task
                                            // starts only if validation passes; otherwise the
                                            // error alert is shown and nothing is sent.
                                            asyncTaskManager.setupTask(new UserOpTask(getString(R.string.progress_string_registering_user), UserOpCode.register, Settings.fetchUserDetails().staffId, params));
                                        }
                                    }
                                } );
                // Falls through to the superclass for the register item, while home returns true
                // at once.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTaskComplete(Task task) {

        if (!task.isCancelled()) {
            try {

                Object result = task.getResult();
                if (result instanceof Exception) {
                    Utils.alert(this, getString(R.string.title_dlg_error),
                            ((Exception) result).getMessage(), false, true, null, null);
                } else if (result instanceof User) {
                    // Result code 6 tells the caller that registration succeeded and carries the
                    // updated user under the key it was received with.
                    setResult(6, new Intent().putExtra("current user", (User) result));
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to register user", e);
            }

        } else {
            Utils.toast(this, getString(R.string.operation_canceled));
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.exitWithConfirm(this, R.string.cancel_registration_title, R.string.cancel_registration_message);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setUserData(User user) {
        LabelTextField fullName = findViewById(R.id.user_full_name);
        fullName.setValue(user.fullName);
        // Tests currentUser rather than the user argument; onResume passes the same object, so the
        // two agree.
        if (currentUser.account == null){
            TextField userName = findViewById(R.id.user_name);
            userName.setValue(user.email);

        }
    }

    /**
     * Builds all error messages in order: field errors from Utils.getData, then user-name checks,
     * then password mismatch, and shows them in one alert.
     */
    private boolean isRequiredFieldsFilled() {
        List<String> invalidFields = new LinkedList<>();
        Utils.getData(new HashMap<String, Object>(), invalidFields, findViewById(android.R.id.content));

        if (!Utils.isValidEmail(userName.getValue())) {
            invalidFields.add(getString(R.string.error_field_invalid, userName.getLabel()));
        }
        if (TextUtils.isEmpty(userName.getValue())) {
            invalidFields.add(getString(R.string.error_field_required, userName.getLabel()));
        }
        // The mismatch check needs both passwords non-empty; "abc" with an empty confirmation
        // passes this test.
        if (!TextUtils.isEmpty(tempPswField.getValue()) && !TextUtils.isEmpty(confPswField.getValue())
                && !TextUtils.equals(tempPswField.getValue(),confPswField.getValue())) {
            invalidFields.add(getString(R.string.not_the_same_passwords));
        }
        if (!invalidFields.isEmpty()) {
            StringBuilder errorMessage = new StringBuilder();
            for (String value : invalidFields) {
                errorMessage.append(value).append("\n");
            }
            // Messages are joined with line breaks, and the trailing one is trimmed off.
            Utils.alert(this, getString(R.string.title_input_errors), errorMessage.toString().trim(), false, true, null, null);
            return false;
        }
        return true;
    }
}
