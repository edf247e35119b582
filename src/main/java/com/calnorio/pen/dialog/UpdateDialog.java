/*
 * Shows a dialog built from the update layout, with a text view and two buttons, and forwards the
 * user's choice to a listener supplied by the caller. The constructor fills in the base class
 * fields, inflates and binds the views, then attaches the click handlers. The caller must still
 * call show() before the buttons have a dialog to dismiss.
 */
package com.calnorio.pen.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnorio.pen.R;
import com.calnorio.pen.dialog.base.BaseDialog;
import com.calnorio.pen.helper.ButtonColorChange;

/**
 * 说明:更新弹框
 */
public class UpdateDialog extends BaseDialog {

    private TextView mTitleTv;
    private Button btn_not;
    private Button btn_update;
    private OnConfirmListener confirmListener;

    public UpdateDialog(Activity mActivity, String content, OnConfirmListener confirmListener) {
        // RID and mActivity are set before initView() because the base inflation uses both, and it
        // skips inflating when RID is 0.
        this.RID = R.layout.dialog_for_update;
        this.mActivity = mActivity;
        this.confirmListener = confirmListener;
        initView();
        setView(content);
    }

    @Override
    protected void initView() {
        super.initView();
        mTitleTv = mView.findViewById(R.id.tv_update_dec);
        btn_not = mView.findViewById(R.id.btn_not);
        btn_update = mView.findViewById(R.id.btn_update);

        ButtonColorChange.colorChange(mActivity,btn_update);
        ButtonColorChange.colorChange(mActivity,btn_not);
    }

    private void setView(String content) {
        // A null or empty content keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(content)) {
            mTitleTv.setText(content);
        }
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onConfirm();
                getDialog().dismiss();
            }
        });
        btn_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onCancel();
                getDialog().dismiss();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
