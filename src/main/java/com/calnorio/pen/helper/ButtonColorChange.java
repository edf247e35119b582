/*
 * Gives a button a rounded background in the app's primary colour that darkens while pressed, and
 * white text; rounded builds the shape for each state.
 */
package com.calnorio.pen.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.calnorio.pen.R;

/**
 * 按钮配色：主题色圆角背景，按下时加深，白色文字
 */
public class ButtonColorChange {

    public static void colorChange(Activity activity, Button button) {
        int color = ContextCompat.getColor(activity, R.color.colorPrimary);
        // Eight density-independent pixels converted to physical pixels, e.g. 16 at density 2.
        float radius = 8 * activity.getResources().getDisplayMetrics().density;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling only the HSV value keeps hue and saturation and darkens the colour by a fifth,
        // e.g. value 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, rounded(Color.HSVToColor(hsv), radius));
        // The empty state set matches every state, so it must come after the pressed state,
        // because StateListDrawable uses the first set that matches.
        background.addState(new int[]{}, rounded(color, radius));
        button.setBackground(background);
        button.setTextColor(Color.WHITE);
    }

    private static GradientDrawable rounded(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
