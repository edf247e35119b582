/*
 * Shows a full-width bottom sheet built from dialog_chat_tool and turns taps on its row layouts
 * into two callbacks on OnExportToolClickListener. The click wiring and the window sizing both
 * happen in onCreate, so they take effect when the dialog is first shown, not when it is
 * constructed.
 */
package com.calnorio.pen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calnorio.pen.R;
import com.calnorio.pen.utils.ScreenUtil;

/**
 * Description : 工具弹窗
 */
public class ExportToolDialog extends Dialog implements View.OnClickListener {
    private OnExportToolClickListener clickListener;
    private Context VContext;

    public interface OnExportToolClickListener {
        void saveImageClick();

        void printPdfClick();
    }

    public ExportToolDialog(Context context,OnExportToolClickListener clickListener) {
        // BottomDialog is the theme, and its window animation style is set later in initView.
        super(context, R.style.BottomDialog);
        this.VContext = context;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_tool);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        // llRoot must exist in dialog_chat_tool, since the loop below reads its children directly.
        ViewGroup full = findViewById(R.id.llRoot);

        // Only direct LinearLayout children of llRoot get the click handler. Other view types and
        // nested layouts stay inert.
        for (int i = 0; i < full.getChildCount(); i++) {
            View view = full.getChildAt(i);
            if (view instanceof LinearLayout) {
                view.setOnClickListener(this);
            }
        }

        Window wm = getWindow();
        WindowManager.LayoutParams params = wm.getAttributes();
        // The window is widened to the screen width and pinned to the bottom. This runs after
        // setContentView, so the attributes apply to the inflated dialog.
        params.width = ScreenUtil.getScreenWidth(getContext());
        wm.setAttributes(params);

        // The gravity is set after the width attributes, and the animation style applies when the
        // dialog is shown and dismissed.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on every click, even for children whose id matches no case. Only
        // llAudio and llVideo reach the listener.
        dismiss();
        // The view id picks the callback: llAudio leads to printPdfClick and llVideo to
        // saveImageClick. The listener runs after dismiss has been requested.
        switch (v.getId()) {
            case R.id.llAudio:
                dismiss();
                clickListener.printPdfClick();
                break;
            case R.id.llVideo:
                dismiss();
                clickListener.saveImageClick();
                break;
        }
    }
}
