// Stands in for the pocket SDK's com.zh.pocket.base.base.BaseFragment.
package com.zh.pocket.base.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zh.pocket.base.common.config.LEConfig;

/**
 * A screen inflated once from getLayoutRes(); handleBundle, initView and initData run once, on the
 * first view creation. After a back-stack return the same view is shown again.
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected Activity mActivity;
    protected final Handler HANDLER = new Handler(Looper.getMainLooper());

    private boolean initialised;

    public abstract int getLayoutRes();

    public abstract void initView();

    public abstract void initData();

    /** Called with the arguments, when there are any, before initView. */
    public void handleBundle(Bundle arguments) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        LEConfig.sContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutRes(), container, false);
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (initialised) {
            return;
        }
        initialised = true;
        if (getArguments() != null) {
            handleBundle(getArguments());
        }
        initView();
        initData();
    }

    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /** Replaces the screen in containerId with fragment, on the back stack. */
    public void showFragment(int containerId, Fragment fragment) {
        getParentFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Back to the screen underneath; the root screen closes its ContainerActivity. */
    public void finishFragment() {
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        fm.beginTransaction().remove(this).commit();
        if (mActivity instanceof ContainerActivity) {
            mActivity.finish();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
