// Stands in for the outside pull-to-refresh layout (SmartRefreshLayout, 1.x package name): a
// FrameLayout around one content child that lets the user pull the child down (refresh) at its
// top or up (load more) at its end, calls the listener and holds until finishRefresh() /
// finishLoadMore().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SmartRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SmartRefreshLayout refreshLayout);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(SmartRefreshLayout refreshLayout);
    }

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore;

    private final int touchSlop;
    private final float triggerDistance;
    private final float maxDistance;
    private float downX;
    private float downY;
    /** Direction of the drag under way, NONE when the child is not being dragged. */
    private int dragging = NONE;
    /** True from the listener call until finishRefresh()/finishLoadMore(). */
    private boolean busy;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        triggerDistance = 60 * density;
        maxDistance = 120 * density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void finishRefresh() {
        finish();
    }

    public void finishLoadMore() {
        finish();
    }

    /**
     * Snaps the child straight back and clears busy with no header, footer or animation, whereas
     * the library's layout shows a header or footer and animates it closed.
     */
    private void finish() {
        View child = content();
        if (child != null) {
            child.setTranslationY(0);
        }
        busy = false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The drag direction this move starts, or NONE when the child should handle it. */
    private int dragDirection(MotionEvent ev) {
        View child = content();
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (busy || child == null || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return NONE;
        }
        if (dy > 0 && !child.canScrollVertically(-1)) {
            return PULL_DOWN;
        }
        if (dy < 0 && enableLoadMore && !child.canScrollVertically(1)) {
            return PULL_UP;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    dragging = dragDirection(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                break;
            default:
                break;
        }
        return dragging != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    dragging = dragDirection(ev);
                }
                if (dragging != NONE && child != null) {
                    float offset = (ev.getY() - downY) / 2;
                    if (dragging == PULL_DOWN) {
                        offset = Math.max(0, Math.min(offset, maxDistance));
                    } else {
                        offset = Math.min(0, Math.max(offset, -maxDistance));
                    }
                    child.setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != NONE && child != null) {
                    release(child);
                }
                dragging = NONE;
                return true;
            default:
                return true;
        }
    }

    private void release(View child) {
        if (Math.abs(child.getTranslationY()) < triggerDistance) {
            child.setTranslationY(0);
            return;
        }
        child.setTranslationY(dragging * triggerDistance);
        busy = true;
        if (dragging == PULL_DOWN) {
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }
}
