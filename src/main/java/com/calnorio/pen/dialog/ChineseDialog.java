/*
 * Shows an update prompt with a message and two buttons, and passes the user's choice to an
 * OnConfirmListener. The constructor stores the activity, cancel flag and listener. It then runs
 * initView(), which looks up and colours the views, and setView(), which fills in the text and
 * attaches the click handlers. Each button reports to the listener first and then dismisses the
 * dialog.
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
 * Description : 当中文时，接收到立即更新功能
 */
public class ChineseDialog extends BaseDialog {
    private TextView mTitleTv;
    private Button btn_update;
    private Button btn_not;
    private OnConfirmListener confirmListener;

    public ChineseDialog(Activity mActivity,boolean mCanceled,String msg,OnConfirmListener confirmListener){
        // The fields are assigned before initView() runs, because initView() reads mActivity to
        // colour the buttons.
        RID =R.layout.dialog_for_chinese;
        this.mActivity = mActivity;
        this.confirmListener = confirmListener;
        this.mCanceled = mCanceled;
        initView();
        setView(msg);
    }

    @Override
    protected void initView() {
        super.initView();
        mTitleTv = mView.findViewById(R.id.tv_update_dec);
        btn_update = mView.findViewById(R.id.btn_update);
        btn_not = mView.findViewById(R.id.btn_not);

        ButtonColorChange.colorChange(mActivity,btn_update);
        ButtonColorChange.colorChange(mActivity,btn_not);
    }


    private void setView(String msg) {
        // A null or empty message leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(msg)){
            mTitleTv.setText(msg);
        }

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmListener must be non-null here, and the callback runs before the dialog
                // is dismissed.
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
