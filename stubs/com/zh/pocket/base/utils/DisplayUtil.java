// Stands in for the pocket SDK's com.zh.pocket.base.utils.DisplayUtil.
package com.zh.pocket.base.utils;

import android.content.res.Resources;

public class DisplayUtil {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
