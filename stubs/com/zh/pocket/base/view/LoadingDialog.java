// Stands in for the pocket SDK's com.zh.pocket.base.view.LoadingDialog.
package com.zh.pocket.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A spinner dialog. show and dismiss are idempotent and take effect at once (synchronous commits
 * allowing state loss), so show → dismiss → show in one turn leaves one dialog.
 */
public class LoadingDialog extends DialogFragment {

    private static final String TAG = "LoadingDialog";

    public LoadingDialog() {
    }

    public void show(FragmentManager fm) {
        if (isAdded()) {
            return;
        }
        commitNow(fm.beginTransaction().add(this, TAG));
    }

    @Override
    public void dismiss() {
        if (!isAdded()) {
            return;
        }
        commitNow(getParentFragmentManager().beginTransaction().remove(this));
    }

    /** When the manager is busy (a commit from inside its own work), the change runs just after. */
    private static void commitNow(FragmentTransaction ft) {
        try {
            ft.commitNowAllowingStateLoss();
        } catch (IllegalStateException busy) {
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException ignored) {
                // The manager is gone with its screen: nothing left to show or hide.
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(new ProgressBar(inflater.getContext()));
        return frame;
    }
}
