// Stands in for the pocket SDK's com.zh.pocket.base.view.CustomToolbar.
package com.zh.pocket.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar built in code: child 0 is the left control "返回", child 1 the centred title
 * (XML android:title), child 2 the right text control (XML android:text, GONE while empty).
 */
public class CustomToolbar extends LinearLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnClickLeftListener onClickLeftListener;
    private OnClickRightListener onClickRightListener;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        String right = null;
        String title = null;
        if (attrs != null) {
            // Ascending attribute ids: text (0x0101014f) before title (0x01010179).
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.title});
            right = a.getString(0);
            title = a.getString(1);
            a.recycle();
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        setMinimumHeight(dp(48));

        leftView = newText("返回", Color.parseColor("#333333"));
        titleView = newText(title, Color.parseColor("#111111"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rightView = newText(right, Color.parseColor("#027AFF"));
        rightView.setVisibility(TextUtils.isEmpty(right) ? GONE : VISIBLE);

        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)));

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickLeftListener != null) {
                    onClickLeftListener.onClick();
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickRightListener != null) {
                    onClickRightListener.onClick();
                }
            }
        });
    }

    private TextView newText(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setOnClickLeftListener(OnClickLeftListener l) {
        onClickLeftListener = l;
    }

    public void setOnClickRightListener(OnClickRightListener l) {
        onClickRightListener = l;
    }

    public interface OnClickLeftListener {
        void onClick();
    }

    public interface OnClickRightListener {
        void onClick();
    }
}
