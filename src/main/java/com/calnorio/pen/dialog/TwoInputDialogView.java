/*
 * Builds a dialog from dialog_tow_input with a title and two text fields, each with a hint. The
 * sure button hands both fields to the listener and then closes the dialog. The cancel button only
 * closes it.
 */
package com.calnorio.pen.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorio.pen.R;
import com.calnorio.pen.dialog.base.BaseDialog;

/**
 * 说明：两个输入框的弹框
 */
public class TwoInputDialogView extends BaseDialog {

    public TwoInputDialogView(Activity activity, String title, String hint1, String hint2, final OnSureClickListener listener) {
        this.RID = R.layout.dialog_tow_input;
        this.mActivity = activity;
        // RID and mActivity are assigned first because initView runs next, and the lookups below
        // come after it.
        initView();
        ((TextView) $(R.id.tv_title)).setText(title);
        final EditText msg1 = $(R.id.et_msg1);
        final EditText msg2 = $(R.id.et_msg2);
        msg1.setHint(hint1);
        msg2.setHint(hint2);
        mView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditTexts themselves are passed, so the listener reads their text; the six
                // int arguments are always 0 here.
                listener.onClick(msg1, msg2, 0, 0, 0, 0, 0, 0);
                getDialog().dismiss();
            }
        });
        mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    public interface OnSureClickListener {
        void onClick(EditText et_msg1, EditText et_msg2, int select_field, int select_column, int select_line,
                     int check_part_bracket, int check_part_rectangle, int check_part_def2);
    }
}
