// Stands in for the pocket SDK's load-more module of BaseAdapter (what getLoadMoreModule() returns).
package com.zh.pocket.base.adapter;

import android.os.Handler;
import android.os.Looper;

import com.zh.pocket.base.adapter.listener.OnLoadMoreListener;

/**
 * Idle → loading when the last data row is bound (onLoadMore posted to the main looper); addData
 * returns it to idle; loadMoreEnd stops it for good.
 */
public class LoadMoreHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private OnLoadMoreListener listener;
    private boolean loading;
    private boolean ended;

    public void setLoadMoreListener(OnLoadMoreListener l) {
        listener = l;
    }

    /** Permanent: no further onLoadMore. */
    public void loadMoreEnd() {
        ended = true;
    }

    void loadDone() {
        loading = false;
    }

    void lastRowBound() {
        final OnLoadMoreListener l = listener;
        if (l == null || loading || ended) {
            return;
        }
        loading = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onLoadMore();
            }
        });
    }
}
