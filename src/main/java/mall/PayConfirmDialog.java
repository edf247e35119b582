/*
 * Shows a centred confirm dialog whose title, content and both button labels come from fragment
 * arguments set by newInstance. The cancel button dismisses the dialog, while the confirm button
 * only calls the PayConfirmCallback held in callback and leaves dismissal to the caller. show adds
 * the fragment once under TAG and shows it again if it is already added.
 */
package mall;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zh.pocket.mall.R;

public class PayConfirmDialog extends DialogFragment {
    public final static String TAG = "PayConfirmDialog";
    // Bundle key
    public final static String ARG_TITLE = "title";
    public final static String ARG_CONTENT = "content";
    public final static String ARG_CANCEL = "cancel";
    public final static String ARG_CONFIRM = "confirm";

    /**
     * Held only in this field and not in the arguments, so an instance recreated by the fragment
     * manager has no callback until it is set again.
     */
    public PayConfirmCallback callback;

    public static PayConfirmCallback getCallback(PayConfirmDialog dialog) {
        return dialog.callback;
    }

    /**
     * All four keys are always put, even for null values, so onViewCreated overwrites each label,
     * and a null string leaves that view empty.
     */
    public static PayConfirmDialog newInstance(String title, String content, String cancel, String confirm) {
        PayConfirmDialog fragment = new PayConfirmDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_CANCEL, cancel);
        args.putString(ARG_CONFIRM, confirm);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pending transactions run first so that isAdded reflects an earlier commit, which stops a
     * second call from adding the fragment twice. Commits allow state loss, and an
     * IllegalStateException is printed rather than thrown.
     */
    public void show(@NonNull FragmentManager fragmentManager) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            fragmentManager.executePendingTransactions();
            if (isAdded()) {
                ft.show(this);
                ft.commitAllowingStateLoss();
            } else {
                ft.add(this, TAG);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(PayConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog exists, so the no-title style and BaseDialog theme
        // apply to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.le_mall_dialog_pay_confirm, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window tweaks need the dialog's window; if either the dialog or its window is
        // absent, the defaults are left as they are.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        // Both the window and decor backgrounds are cleared so only the layout's own background
        // shows, and the wrap-content size keeps the dialog at its content size, centred.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the click is ignored, and confirming never dismisses the
                // dialog here.
                if (getCallback(PayConfirmDialog.this) != null) {
                    getCallback(PayConfirmDialog.this).onConfirm();
                }
            }
        });
        // The listeners are attached before this check so the buttons work even without arguments;
        // only keys that are present replace the layout's text.
        if (getArguments() == null) {
            return;
        }
        if (getArguments().containsKey(ARG_TITLE)) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(getArguments().getString(ARG_TITLE));
        }
        if (getArguments().containsKey(ARG_CONTENT)) {
            ((TextView) view.findViewById(R.id.tv_content)).setText(getArguments().getString(ARG_CONTENT));
        }
        if (getArguments().containsKey(ARG_CANCEL)) {
            ((TextView) view.findViewById(R.id.tv_cancel)).setText(getArguments().getString(ARG_CANCEL));
        }
        if (getArguments().containsKey(ARG_CONFIRM)) {
            ((TextView) view.findViewById(R.id.tv_confirm)).setText(getArguments().getString(ARG_CONFIRM));
        }
    }

    public interface PayConfirmCallback {
        void onConfirm();
    }

}
