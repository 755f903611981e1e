package com.alvinix.one.mobile;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.model.Authority;
import com.alvinix.one.mobile.model.Staff;
import com.alvinix.one.mobile.model.StaffTicketStatistics;
import com.alvinix.one.mobile.network.NetworkService;
import com.alvinix.one.mobile.ui.activity.DashboardActivity;
import com.alvinix.one.mobile.ui.activity.LoginActivity;

/**
 * The application: a singleton for the code that has no Context at hand, and the session's start
 * and end.
 */
public class ServiceDeskApp extends Application {

    private static ServiceDeskApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ServiceDeskApp instance() {
        return instance;
    }

    public static String getStringById(int id) {
        return instance().getString(id);
    }

    public static void toast(String message) {
        Toast.makeText(instance(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The build-flavour flag the login and dashboard check: this is the default flavour.
     */
    public static boolean isItarianBuild() {
        return false;
    }

    /**
     * Stores the new session, refreshes the dictionaries and opens the dashboard with the
     * statistics that came with the login.
     */
    public static void completeLogin(Authority authority, Staff staff, StaffTicketStatistics statistics,
                                     String password, boolean showWrongAppDialog) {
        Settings.saveAuthority(authority);
        Settings.saveUserDetails(staff);
        Settings.savePassword(password);
        startNetworkJob(NetworkService.GET_DICTIONARIES);

        Intent intent = new Intent(instance(), DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (statistics != null) {
            try {
                intent.putExtra(StaffTicketStatistics.class.getName(), Utils.obj2Json(statistics));
            } catch (Exception e) {
                // the dashboard fetches the statistics itself when they are missing
            }
        }
        intent.putExtra("isShowDialog", showWrongAppDialog);
        instance().startActivity(intent);
    }

    /**
     * NetworkService unsubscribes the notifications and clears the authority; the user details
     * stay, so the login screen can prefill the e-mail.
     */
    public static void doLogout() {
        startNetworkJob(NetworkService.LOGOUT);
        Intent intent = new Intent(instance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance().startActivity(intent);
    }

    public static void queryServiceInfo() {
        startNetworkJob(NetworkService.GET_SERVICE_INFO);
    }

    public static void updateDictionaries() {
        startNetworkJob(NetworkService.UPDATE_DICTIONARIES);
    }

    private static void startNetworkJob(String action) {
        NetworkService.enqueueWork(instance(), new Intent(action));
    }
}
