/*
 * A bottom-anchored, full-width dialog whose option rows report taps to an
 * OnToolDialogClickListener. onCreate() inflates the layout and then calls initView(), which makes
 * this dialog the click listener of the rows and then sizes and positions the window. onClick()
 * dismisses the dialog before it calls back.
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
public class SingleToolDialog extends Dialog implements View.OnClickListener {
    private OnToolDialogClickListener clickListener;
    private Context VContext;

    public interface OnToolDialogClickListener {
        void cancelClick();

        void printPdfClick();
    }

    public SingleToolDialog(Context context,OnToolDialogClickListener clickListener) {
        super(context, R.style.BottomDialog);
        this.VContext = context;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_tool);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        ViewGroup full = findViewById(R.id.llRoot);

        // Only direct children of llRoot that are LinearLayouts get the listener; nested rows and
        // other view types are not wired here.
        for (int i = 0; i < full.getChildCount(); i++) {
            View view = full.getChildAt(i);
            if (view instanceof LinearLayout) {
                view.setOnClickListener(this);
            }
        }

        Window wm = getWindow();
        WindowManager.LayoutParams params = wm.getAttributes();
        // Setting the width to the screen width after setContentView() makes the dialog span the
        // screen, while the window's height attribute is left as it was.
        params.width = ScreenUtil.getScreenWidth(getContext());
        wm.setAttributes(params);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // llAudio maps to printPdfClick() and llVideo to cancelClick(), and any other row only
        // dismisses. clickListener must be non-null for those two ids.
        switch (v.getId()) {
            case R.id.llAudio:
                dismiss();
                clickListener.printPdfClick();
                break;
            case R.id.llVideo:
                dismiss();
                clickListener.cancelClick();
                break;
        }
    }
}
