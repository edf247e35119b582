// Stands in for the pocket SDK's com.zh.pocket.base.utils.SharedPreferencesHelper.
package com.zh.pocket.base.utils;

import android.provider.Settings;

import com.zh.pocket.base.common.config.LEConfig;

public class SharedPreferencesHelper {

    /** The device's ANDROID_ID, or "" when there is none (or no context yet). */
    public static String getAndroidId() {
        if (LEConfig.sContext == null) {
            return "";
        }
        String id = Settings.Secure.getString(LEConfig.sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
