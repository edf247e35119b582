// Stands in for the pocket SDK's com.zh.pocket.base.common.config.LEConfig.
package com.zh.pocket.base.common.config;

import android.content.Context;

public class LEConfig {
    /** Sent as app_id. */
    public static String sAppId = "";
    /** The application context, set by ContainerActivity and BaseFragment. */
    public static Context sContext;
}
