/*
 * Base for dialogs that inflate a layout resource into a view and then wrap that view in an
 * AlertDialog. Subclasses set RID and mActivity, call initView(), and later call show().
 * getDialog() returns null until show() has run.
 */
package com.calnorio.pen.dialog.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.calnorio.pen.R;

/**
 * 说明：dialog基础类
 */
public abstract class BaseDialog {
    protected View mView;
    protected AlertDialog mDialog;
    // 通过这个参数定义是否触摸时取消dialog
    protected boolean mCanceled = true;
    protected Activity mActivity;
    protected int RID;

    /**
     * 初始化视图 - 根据参数获取即可
     */
    protected void initView() {
        if (RID != 0) {
            mView = mActivity.getLayoutInflater().inflate(RID, null);
        }

    }

    /**
     * 显示dialog
     */
    public BaseDialog show() {
        // Each call builds a new AlertDialog around the same view and replaces mDialog.
        mDialog = new AlertDialog.Builder(mActivity)
                .setView(mView).create();
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_style_bg);
        mDialog.setCanceledOnTouchOutside(mCanceled);
        mDialog.show();
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T $(int id) {
        // The cast is unchecked, so a wrong target type fails only where the result is assigned.
        return (T) mView.findViewById(id);
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public Dialog getDialog() {
        return mDialog;
    }
}
