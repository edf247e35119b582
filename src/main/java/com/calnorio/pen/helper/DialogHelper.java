/*
 * Static helpers that build and show the app's dialogs from an activity. Only one progress dialog
 * is held, in a static field: showing a new one dismisses the old one first, and dismissing clears
 * the field. The two single-line input dialogs share createLimitInputDialog, which inflates the
 * layout, shows the dialog and returns it so the caller can wire its buttons. The other methods
 * only construct and show dialog classes.
 */
package com.calnorio.pen.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorio.pen.R;
import com.calnorio.pen.dialog.ChineseDialog;
import com.calnorio.pen.dialog.TwoInputDialogView;
import com.calnorio.pen.dialog.UpdateDialog;

/**
 * 常用弹框
 */
public class DialogHelper {
    /**
     * The progress dialog currently shown, or null; showProgressDialog dismisses any earlier one
     * before storing a new one.
     */
    private static Dialog progressDialog;

    /**
     * 显示加载中的弹框，之前的弹框先关闭
     */
    public static void showProgressDialog(Activity activity) {
        dismissProgressDialog();
        // setCancelable(false) stops back presses and outside touches from closing it, so only
        // dismissProgressDialog does.
        progressDialog = new AlertDialog.Builder(activity)
                .setView(activity.getLayoutInflater().inflate(R.layout.dialog_progress, null))
                .setCancelable(false)
                .create();
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // The field is cleared before dismissing, so a failed dismiss cannot leave a stale
        // reference, and a second call finds null and returns.
        Dialog dialog = progressDialog;
        progressDialog = null;
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The activity that showed it is gone.
        }
    }

    public static void showUpdateDialog(Activity activity, String content, UpdateDialog.OnConfirmListener listener) {
        new UpdateDialog(activity, content, listener).show();
    }

    public static void showChineseDialog(Activity activity, boolean canceled, String msg, ChineseDialog.OnConfirmListener listener) {
        new ChineseDialog(activity, canceled, msg, listener).show();
    }

    /**
     * 单行输入框；确定时把输入框作为 View 交给 listener
     */
    public static void showLimitSingleInputDialog(Activity activity, String title, String hint, final View.OnClickListener listener) {
        final AlertDialog dialog = createLimitInputDialog(activity, title, hint);
        final EditText input = dialog.findViewById(R.id.et_input);
        dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the EditText itself, not the clicked button, and it is
                // called before the dialog closes.
                listener.onClick(input);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this variant cancelling tells the listener nothing, and neither does a back
                // press.
                dialog.dismiss();
            }
        });
    }

    public static void showLimitSingleInputDialog(Activity activity, String title, String hint, final OnDialogWithLimitCallClickListener listener) {
        final AlertDialog dialog = createLimitInputDialog(activity, title, hint);
        final EditText input = dialog.findViewById(R.id.et_input);
        dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveClick(input.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button reports the current text through onNegativeClick; dismiss()
                // does not fire the cancel listener, so onCancelClick is not called as well.
                listener.onNegativeClick(input.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancelClick();
            }
        });
    }

    private static AlertDialog createLimitInputDialog(Activity activity, String title, String hint) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_limit_input, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((EditText) view.findViewById(R.id.et_input)).setHint(hint);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_style_bg);
        // Shown here, before returning, because callers look up the buttons and the field with
        // findViewById, which finds the custom view only after show().
        dialog.show();
        return dialog;
    }

    public static TwoInputDialogView showTwoInputDialogAndReturnDialog(Activity activity, String title, String hint1, String hint2,
                                                                      TwoInputDialogView.OnSureClickListener listener) {
        TwoInputDialogView dialogView = new TwoInputDialogView(activity, title, hint1, hint2, listener);
        dialogView.show();
        return dialogView;
    }

    /**
     * Callbacks of the second input dialog: both buttons pass the field's current text, while a
     * back press or outside touch cancels and calls onCancelClick with no text.
     */
    public interface OnDialogWithLimitCallClickListener {
        void onPositiveClick(String text);

        void onNegativeClick(String text);

        void onCancelClick();
    }
}
