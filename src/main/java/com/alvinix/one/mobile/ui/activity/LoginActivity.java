/*
 * Runs the sign-in screen. On creation it shows a progress dialog while Firebase Remote Config is
 * fetched, saves the parsed "REGIONS" JSON as the available regions, and makes the Europe entry
 * current. A valid email and password are passed to asyncTaskManager as a UserLoginTask; its doIt
 * signs in through AuthClient, then loads service info, staff details and ticket statistics from
 * the ServiceDeskApi built for that authority. onTaskComplete handles the task's result: it either
 * completes the login through ServiceDeskApp.completeLogin or first shows a dialog when the
 * account's portal product type does not match this build. The lResult field is shared by the
 * task, the dialog buttons and the saved instance state, so the dialog can be shown again after
 * the activity is recreated.
 */
package com.alvinix.one.mobile.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.one.mobile.Configuration;
import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.helpers.FirebaseAnalyticsManager;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.model.RegionItem;
import com.alvinix.one.mobile.model.Regions;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.StaffTicketStatistics;
import com.alvinix.one.mobile.network.c1.AuthClient;
import com.alvinix.one.mobile.network.c1.RegClient;
import com.alvinix.one.mobile.network.c1.ServiceDeskApi;
import com.alvinix.one.mobile.network.c1.ServiceDeskClientFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.io.Serializable;

import org.springframework.util.Assert;

public class LoginActivity extends BackgroundTaskActivity {

    //region Private Constants
    private static final String TAG = "Login";
    //endregion

    private AlertDialog dialog = null;
    /**
     * The region click listeners keep these two flags opposite to each other, and selectRegion
     * reads them to style both region buttons.
     */
    private Boolean selectedEuropeRegion = true;
    private Boolean selectedUSARegion = false;

    private com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig;
    private AlertDialog progressDialog = null;
    /**
     * Sleeps before the sign-up page is opened; dialogCancelBtnListener interrupts it so the page
     * is never opened.
     */
    private Thread redirectingThread = null;
    private android.support.v7.app.AlertDialog wrongAppDialog = null;
    /**
     * Written by UserLoginTask.doIt on the task's thread, then read by onTaskComplete and the
     * wrong-app dialog buttons, and saved in the instance state while that dialog is showing.
     */
    private LoginResult lResult = null;
    //region Private Variables
    private AuthClient authClient;
    private RegClient regClient;
    /**
     * When set, getUserLoginTask returns this task instead of building a new one.
     */
    private UserLoginTask fakeUserLoginTask;
    //endregion

    private TextView europeRegion;
    private TextView usaRegion;

    //region View Variables
    private TextInputEditText emailView;
    private TextInputLayout tilEmail;
    private TextInputEditText passwordView;
    private TextInputLayout tilPass;

    private TextView forgotPass;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, because requesting a window feature after
        // the content is set throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_login);
        Utils.hideSoftKeyboard(this);
        // This dialog stays up until the remote config fetch finishes, whether or not it succeeds,
        // and onComplete dismisses it.
        dialog = Utils.createProgress(this, getString(R.string.dialog_get_regions_title), false, null);
        dialog.show();
        mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activating makes the fetched values the ones that getValue and getString
                    // return below; without it, the values that were already active would be read.
                    mFirebaseRemoteConfig.activateFetched();
                    String regionArray = mFirebaseRemoteConfig.getValue("REGIONS").asString();
                    ObjectMapper mapper = new ObjectMapper();
                    Regions regions = null;
                    try {
                        // If parsing fails, the error is only printed and regions stays null, so
                        // the toast branch below runs.
                        regions = mapper.readValue(regionArray, Regions.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (regions != null && !regions.isEmpty()) {
                        Settings.saveAvailableRegions(regions);
                        // Makes the saved region whose name contains "Europe" the current one,
                        // matching the default value of selectedEuropeRegion.
                        updateCurrentRegionInfo("Europe");
                    } else {
                        Utils.toast(LoginActivity.this, ServiceDeskApp.getStringById(R.string.error_available_regions_not_found));
                    }
                    // The affiliate id is saved whenever the fetch succeeded, even when the region
                    // list could not be parsed.
                    Settings.saveAfId(mFirebaseRemoteConfig.getString("AFF_ID_ANDROID"));

                } else {
                    Utils.toast(LoginActivity.this, ServiceDeskApp.getStringById(R.string.error_available_regions_not_found));
                }
                // Both fetch outcomes reach this point, so the dialog is closed after success and
                // after failure.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Set up the login form.
        tilEmail = findViewById(R.id.tilEmail);
        emailView = findViewById(R.id.email);
        tilPass = findViewById(R.id.tilPass);
        passwordView = findViewById(R.id.password);
        forgotPass = findViewById(R.id.forgot_pass_btn);

        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the layout's custom action id or Done submits the form; returning true
                // consumes the event.
                if (id == getResources().getInteger(R.integer.password_ime_action_id) || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Each watcher clears the error that attemptLogin set on its layout as soon as the user
        // edits that field.
        emailView.addTextChangedListener(new ErrorTextWatcher(tilEmail));
        passwordView.addTextChangedListener(new ErrorTextWatcher(tilPass));

        tilEmail.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
        tilPass.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));

        Button mSignInButton = findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        //Set an existing email, if any
        Staff staff = Settings.fetchUserDetails();
        // Prefills the last stored staff email; with no stored staff the field is set to empty.
        emailView.setText((staff != null) ? staff.email : null);

        // The stored password is prefilled only when Utils.isDeviceSecured returns true.
        if (Utils.isDeviceSecured(this)) {
            String password = Settings.fetchUserPassword();
            passwordView.setText(password);
        }

        europeRegion = findViewById(R.id.selected_region_europe);
        europeRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are set first so that selectRegion restyles both buttons, and then the
                // matching saved region becomes current.
                selectedEuropeRegion = true;
                selectedUSARegion = false;
                selectRegion();
                updateCurrentRegionInfo("Europe");


            }
        });
        usaRegion = findViewById(R.id.selected_region_usa);
        usaRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUSARegion = true;
                selectedEuropeRegion = false;
                selectRegion();
                updateCurrentRegionInfo("US");

            }
        });

        findViewById(R.id.forgot_pass_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptForgotPass();
            }
        });


        findViewById(R.id.sign_up_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flow: the dialog shows, the thread waits 2500 ms, then the UI thread dismisses
                // the dialog and opens the sign-up page. Pressing cancel interrupts the sleep, so
                // runOnUiThread is never reached.
                progressDialog = Utils.createProgress(LoginActivity.this, R.string.redirecting_dialog_body, true, dialogCancelBtnListener);
                redirectingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2500);
                            // Dismissing the dialog touches views, so this step is posted back to
                            // the UI thread.
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    attemptRegistrations();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                redirectingThread.start();
                progressDialog.show();

            }
        });
    }


    //region Getters and Setters

    public AuthClient getAuthClient() {
        // Created on first use and then reused; setAuthClient can replace it before a login
        // starts.
        if (authClient == null) {
            authClient = new AuthClient();
        }
        return authClient;
    }

    public void setAuthClient(AuthClient authClient) {
        this.authClient = authClient;
    }

    public UserLoginTask getUserLoginTask(String email, String password) {
        //just for testing
        if (fakeUserLoginTask != null) {
            return fakeUserLoginTask;
        }
        return new UserLoginTask(email, password);
    }

    public void setFakeUserLoginTask(UserLoginTask task) {
        // Rejects a task whose class is declared inside this activity's class, such as a plain
        // UserLoginTask, so only a subclass declared elsewhere can be injected.
        if (task.getClass().getEnclosingClass().equals(getClass())) {
            Log.e(TAG, "don't call setFakeUserLoginTask from LoginActivity");
            return;
        }
        fakeUserLoginTask = task;
    }
    //endregion

    //region Authentication
    public void attemptLogin() {

        // Ignores the request while a task is running, so a second login cannot be queued.
        if (asyncTaskManager.isWorking()) {
            return;
        }
        emailView.setError(null);
        passwordView.setError(null);

        View focusView = null;
        boolean cancel = false;
        // Both values are trimmed, so whitespace-only input counts as empty. Email is checked
        // first: if both fields are empty, only the email field shows an error.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            focusView = emailView;
            cancel = true;
            tilEmail.setErrorEnabled(true);
            // The required-field message is formatted with the field's display name.
            tilEmail.setError(getString(R.string.error_field_required, "Email"));
        } else if (TextUtils.isEmpty(password)) {
            focusView = passwordView;
            cancel = true;
            tilPass.setErrorEnabled(true);
            tilPass.setError(getString(R.string.error_field_required, "Password"));
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            Utils.hideSoftKeyboard(this);
            UserLoginTask userLoginTask = getUserLoginTask(email, password);
            // setupTask hands the task to the manager; its result comes back through
            // onTaskComplete.
            asyncTaskManager.setupTask(userLoginTask);
        }
    }

    private void attemptRegistrations() {
        // Does nothing while a login task is running.
        if (asyncTaskManager.isWorking()) {
            return;
        }
        try {
            Uri url = Uri.parse(Configuration.getSignUpUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            // If no app can handle the URL, ActivityNotFoundException skips the analytics event,
            // because setLog comes after startActivity.
            startActivity(intent);
            FirebaseAnalyticsManager.getInstance().setLog("sign_up");

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void attemptForgotPass() {
        if (asyncTaskManager.isWorking()) {
            return;
        }
        try {
            Uri url = Uri.parse(Configuration.getForgotPasswordUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
            Bundle bundle = new Bundle();
            // The event is logged under "login" with this key and value, exactly as written.
            bundle.putString("FORGOT PAsSWORD", "FORGOT PAsSWORD");
            FirebaseAnalyticsManager.getInstance().setLog("login", bundle);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void updateCurrentRegionInfo(String regionName) {
        // Names that start with "default region" leave the current region unchanged.
        if (regionName.startsWith("default region")) {
            return;
        }
        Regions regions = Settings.fetchAvailableRegions();
        if (regions != null && !regions.isEmpty()) {
            // Matching is a case-sensitive substring test. Every matching entry is saved in turn,
            // so when several names contain regionName, the last one in key order wins. For
            // example, "US" matches any name that contains those two capital letters.
            for (String key : regions.keySet()) {
                RegionItem region = regions.get(key);
                if (region != null && region.getName().contains(regionName)) {
                    Settings.saveCurrentRegion(key);
                    Configuration.setRegion(region);
                }
            }
        }
    }

    private void showWrongAppDialog(final LoginResult lResult) {
        // The dialog can't be dismissed with Back. The negative button completes login with the
        // flag set to true and records in Settings that the dialog was shown for this email. The
        // positive button opens the store page and completes login only if opening it throws.
        wrongAppDialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.dialog_wrong_app_title)
                .setMessage(R.string.dialog_wrong_app_body)
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_wrong_app_negative_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (lResult != null) {
                                    completeLogin(lResult, true);
                                    Settings.saveDialogWasShownFor(lResult.authority.sessionData.email);
                                }
                            }
                        })
                .setPositiveButton(R.string.dialog_wrong_app_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW)
                                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.itarian")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (lResult != null) {
                                        Toast.makeText(LoginActivity.this,
                                                R.string.error_no_app_found_to_open_link, Toast.LENGTH_LONG)
                                                .show();
                                        completeLogin(lResult, true);
                                    }

                                }
                            }
                        })
                .create();

        wrongAppDialog.show();
        // getButton returns the buttons only after show() has built the dialog, so this styling
        // must come after the show call.
        wrongAppDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        wrongAppDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }


    private void completeLogin(LoginResult lResult, boolean showWrongAppDialog){
        // Passes the password field's current text, which is not trimmed, while the task signed in
        // with a trimmed copy. finish then closes the login screen.
        ServiceDeskApp.completeLogin(lResult.authority, lResult.userDetails, lResult.ticketStatistics,
                passwordView.getText().toString(), showWrongAppDialog);
        finish();
    }
    //endregion

    //region Lifecycle Methods
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The dialog is rebuilt only when onSaveInstanceState recorded it as showing, and it uses
        // the LoginResult saved with it.
        if (savedInstanceState.getBoolean("wrongAppDialog", false)) {
            lResult = (LoginResult) savedInstanceState.getSerializable("lResult");
            showWrongAppDialog(lResult);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only while the wrong-app dialog is visible, so a recreated activity shows
        // it again.
        if (wrongAppDialog != null && wrongAppDialog.isShowing()) {
            outState.putBoolean("wrongAppDialog", true);
            outState.putSerializable("lResult", lResult);
        }
    }
    //endregion

    @Override
    public boolean onTaskComplete(com.alvinix.one.mobile.async.Task task) {
        // A cancelled task is ignored; every path returns true.
        if (task.isCancelled()) {
            return true;
        }
        if (task instanceof UserLoginTask) {
            try {
                Object result = task.getResult();

                // doIt returns a failure as its result instead of throwing it, so errors arrive
                // here; a null or empty message is replaced with a generic one.
                if (result instanceof Exception) {
                    String message = ((Exception) result).getMessage();
                    if (message == null || message.equals("")) {
                        message = "Unknown server error";
                    }
                    Utils.toast(LoginActivity.this, message);
                } else if (result instanceof LoginResult) {
                    lResult = (LoginResult) result;
                    // The product type and email both come from the session data returned by
                    // AuthClient.login.
                    String productName = lResult.authority.sessionData.portalProductType;
                    String email = lResult.authority.sessionData.email;

                    // When the product type is known and the dialog check passes, the result is
                    // compared with this build. A mismatch shows the dialog and defers completion
                    // to its buttons. A match or any other product type breaks out to completeLogin.
                    if (productName != null && isNeedShowLoginDialog(email)) {
                        switch (productName) {
                            case "cybersecurity":
                                if (ServiceDeskApp.isItarianBuild()) {
                                    showWrongAppDialog(lResult);
                                    return true;
                                }
                                break;
                            case "itarian":
                                if (!ServiceDeskApp.isItarianBuild()) {
                                    showWrongAppDialog(lResult);
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }

                    }
                    completeLogin(lResult, false);

                } else {
                    // Assert.isTrue(false, ...) always throws IllegalArgumentException, which the
                    // catch below logs.
                    Assert.isTrue(false, "Unexpected UserLoginTask result=" + result);
                }
            } catch (Exception e) {
                // Any exception thrown while handling the result, including the assertion above,
                // is only logged, and no toast is shown.
                Log.e(TAG, "Unable to login:", e);
            }
        }
        return true;
    }

    //region Listeners
    private View.OnClickListener dialogCancelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling interrupts the sleeping redirect thread, which then ends in its
            // InterruptedException handler without opening the sign-up page.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (redirectingThread != null) {
                redirectingThread.interrupt();
            }

        }
    };
    //endregion

    //region Inner classes
    class ErrorTextWatcher implements TextWatcher {
        /**
         * The layout whose error this watcher clears when its field's text changes.
         */
        private TextInputLayout textInputLayout;

        public ErrorTextWatcher(TextInputLayout textInputLayout) {
            this.textInputLayout = textInputLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The error is cleared only if it is currently enabled, so typing costs nothing when
            // no error is shown.
            if (textInputLayout.isErrorEnabled()) {
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Holds everything completeLogin needs. It is Serializable so it can be stored in the saved
     * instance state bundle.
     */
    public static class LoginResult implements Serializable {
        public Authority authority;
        public Staff userDetails;
        public StaffTicketStatistics ticketStatistics;
    }


    public class UserLoginTask extends com.alvinix.one.mobile.async.Task {
        private final String email;
        private final String password;

        public UserLoginTask(String email, String password) {
            super("Signing in...");
            // The values are trimmed again here, so any caller gets trimmed credentials.
            this.email = email.trim();
            this.password = password.trim();
        }

        @Override
        public Object doIt(Void... params) {
            try {
                // Replaces the activity's shared lResult before any network call, so a failed
                // attempt leaves a partly filled result in that field.
                lResult = new LoginResult();
                // A failed login throws here; the outer catch turns it into the task's result.
                lResult.authority = getAuthClient().login(email, password);
                ServiceDeskApi sdClient = ServiceDeskClientFactory.getClient(lResult.authority);
                try {
                    // Failing to get service info doesn't stop login; the saved service info is
                    // reset to null instead.
                    Settings.setSdServiceInfo(sdClient.getServiceInfo());
                } catch (Exception e) {
                    Log.w("Task", "getServiceInfo failed", e);
                    Settings.setSdServiceInfo(null);
                }
                lResult.userDetails = sdClient.getStaffInfo(lResult.authority.sessionData, null);
                // Missing staff details do stop login: the localized error becomes the task's
                // result and is shown as a toast.
                if (lResult.userDetails == null) {
                    throw new Exception(ServiceDeskApp.getStringById(R.string.error_user_details_not_found));
                }
                try {
                    // Only NetworkServiceException is tolerated, and empty statistics are used in
                    // its place; any other exception aborts the login.
                    lResult.ticketStatistics = sdClient.getStaffTicketStatistics(lResult.userDetails.staffId);
                } catch (NetworkServiceException e) {
                    Log.w("Task", "Failed to fetch the staffTicketStatistics", e);
                    lResult.ticketStatistics = new StaffTicketStatistics();
                }
                Bundle bundle = new Bundle();
                bundle.putString("sign_up_method", "Sign in");
                // The analytics event is logged only when every required step has succeeded.
                FirebaseAnalyticsManager.getInstance().setLog("login", bundle);
                return lResult;
            } catch (Exception e) {
                Log.e("Task", "Unable to login:", e);
                // The exception is returned, not thrown, so onTaskComplete can show its message.
                return e;
            }
        }
    }

    public RegClient getRegClient() {
        // Created on first call and then reused.
        if (regClient == null) {
            regClient = new RegClient();
        }
        return regClient;
    }
//endregion

    private void selectRegion() {
        // Each button is styled on its own from its flag. setBackground exists only from API 16
        // (Jelly Bean), so older devices use setBackgroundResource with the same drawable.
        if (selectedUSARegion == true) {
            usaRegion.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.sd_white));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                usaRegion.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.selected_usa_region_background));
            } else {
                usaRegion.setBackgroundResource(R.drawable.selected_usa_region_background);
            }
        } else {
            usaRegion.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.region_block_background));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                usaRegion.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.not_selected_region_background_usa));
            } else {
                usaRegion.setBackgroundResource(R.drawable.not_selected_region_background_usa);
            }
        }
        if (selectedEuropeRegion == true) {
            europeRegion.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.sd_white));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                europeRegion.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.selected_europe_region_background));
            } else {
                europeRegion.setBackgroundResource(R.drawable.selected_europe_region_background);
            }
        } else {
            europeRegion.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.region_block_background));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                europeRegion.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.not_selected_region_background_europe));
            } else {
                europeRegion.setBackgroundResource(R.drawable.not_selected_region_background_europe);
            }
        }
    }
}
