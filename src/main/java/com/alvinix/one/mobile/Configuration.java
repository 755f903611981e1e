package com.alvinix.one.mobile;

import com.alvinix.one.mobile.model.RegionItem;

/**
 * The service URLs and keys of the current region. The regions, sign-up and forgot-password URLs
 * are settings (res/values/settings.xml), so they can point at any server.
 */
public class Configuration {

    private static RegionItem region = new RegionItem();

    /**
     * A null region keeps the values in use.
     */
    public static void setRegion(RegionItem item) {
        if (item != null) {
            region = item;
        }
    }

    public static String getRegionsUrl() {
        return ServiceDeskApp.getStringById(R.string.regions_url);
    }

    public static String getSignUpUrl() {
        return ServiceDeskApp.getStringById(R.string.sign_up_url);
    }

    public static String getForgotPasswordUrl() {
        return ServiceDeskApp.getStringById(R.string.forgot_password_url);
    }

    public static String getAuthUrl() {
        return region.getC1AuthUrl();
    }

    public static String getIrUrl() {
        return region.getC1IrUrl();
    }

    public static String getServiceDeskApiKey() {
        return region.getServicedeskApiKey();
    }

    public static String getServiceDeskNamespace() {
        return region.getServicedeskNamespace();
    }
}
