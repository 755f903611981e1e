/*
 * Asks the user for proxy credentials in a dialog hosted by an otherwise empty activity and stores
 * them in the saved proxy list. The proxy is identified by the http.proxyHost and http.proxyPort
 * system properties. If the saved list already holds an equal entry, that entry is edited in
 * place, and otherwise a new one is appended. The static flag allows only one instance at a time:
 * show sets it, and onDestroy clears it.
 */
package com.alvinix.one.mobile.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.network.AuthProxyInfo;
import com.alvinix.one.mobile.ui.widget.TextField;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Proxy authentication dialog.
 */
public class ProxyAuthenticateDialog extends Activity {
    private static final String TAG = "ProxyAuthenticateDialog";
    /**
     * Shared by every caller of show. It stays true from a successful show until the activity's
     * onDestroy, and repeat requests in that window are ignored.
     */
    private static AtomicBoolean shown = new AtomicBoolean(false);

    // Fields
    private Dialog dialog;
    private TextField usernameField;
    private TextField passwordField;

    private AuthProxyInfo currentProxy;
    private List<AuthProxyInfo> proxies;
    /**
     * Position of currentProxy in proxies, or -1 when it is not in the saved list and must be
     * added.
     */
    private int currentProxyIndex = -1;

    public static void show(String realm) {
        // compareAndSet lets only one caller through even if several threads call at once.
        if (shown.compareAndSet(false, true)) {
            // Start activity
            Intent intent = new Intent(ServiceDeskApp.instance(), ProxyAuthenticateDialog.class);
            intent.putExtra("realm", realm);
            // The intent is started from the application context, not from an activity, and that
            // requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ServiceDeskApp.instance().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepare dialog
        dialog = new Dialog(this);
        dialog.setTitle(R.string.title_dlg_proxy_authenticate);
        // The dialog cannot be dismissed by back or an outside touch, so OK with valid values is
        // the only way it closes.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_proxy_authenticate);

        // Show proxy realm if given
        String realm = getIntent().getStringExtra("realm");
        if (!TextUtils.isEmpty(realm)) {
            TextView realmView = dialog.findViewById(R.id.proxy_realm);
            realmView.setText(realm);
            realmView.setVisibility(View.VISIBLE);
        }

        usernameField = dialog.findViewById(R.id.proxy_username);
        passwordField = dialog.findViewById(R.id.proxy_password);

        currentProxy = new AuthProxyInfo(System.getProperty("http.proxyHost"),
                System.getProperty("http.proxyPort"));

        proxies = Settings.fetchProxyAuthInfo();

        if (proxies == null) {
            proxies = new LinkedList<AuthProxyInfo>();
        } else {
            // indexOf matches by the AuthProxyInfo equals method. For example, if the saved list
            // holds two proxies and the second equals the current host and port, the index is 1,
            // that saved object is reused and its username is prefilled.
            currentProxyIndex = proxies.indexOf(currentProxy);

            if (currentProxyIndex != -1) {
                currentProxy = proxies.get(currentProxyIndex);
                usernameField.setValue(currentProxy.getUsername());
            }
        }

        // Listener for OK button
        dialog.findViewById(R.id.proxy_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentProxy.setUsername(usernameField.getValue());
                currentProxy.setPassword(passwordField.getValue());

                // Dismiss dialog with checking for values
                if (TextUtils.isEmpty(currentProxy.getUsername())) {
                    usernameField.setError(getString(R.string.error_this_field_required));
                } else if (TextUtils.isEmpty(currentProxy.getPassword())) {
                    passwordField.setError(getString(R.string.error_this_field_required));
                } else {
                    // With index -1 the proxy is appended. Otherwise, using the example above,
                    // set(1, ...) replaces the entry, so the list never gains a duplicate for the
                    // same proxy.
                    if (currentProxyIndex == -1) {
                        Log.i(TAG, "Authentication added: " + currentProxy.toString());

                        proxies.add(currentProxy);
                    } else {
                        Log.i(TAG, "Authentication updated: " + currentProxy.toString());

                        proxies.set(currentProxyIndex, currentProxy);
                    }

                    // The whole list is written back, not just the changed entry.
                    Settings.saveProxyAuthInfo(proxies);
                    finish();
                }
            }
        });

        // Show dialog
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the flag so a later show can open the dialog again, including after the activity
        // is finished by OK.
        shown.set(false);

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
