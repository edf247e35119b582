// Stands in for the pocket SDK's load-more module of BaseAdapter (what getLoadMoreModule() returns).
package com.zh.pocket.base.adapter;

import android.os.Handler;
import android.os.Looper;

import com.zh.pocket.base.adapter.listener.OnLoadMoreListener;

/**
 * Idle → loading when the last data row is bound (onLoadMore posted to the main looper);
 * loadMoreComplete and loadMoreFail return it to idle, so the next bind of the last row loads again;
 * loadMoreEnd stops it for good.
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

    /** The page arrived and more may follow. */
    public void loadMoreComplete() {
        loading = false;
    }

    /** The page failed; binding the last row again retries it. */
    public void loadMoreFail() {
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
