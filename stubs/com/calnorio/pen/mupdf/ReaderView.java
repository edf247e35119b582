// Stands in for the MuPDF viewer's ReaderView: shows one page view at a time from an Adapter,
// turns pages by call or by a horizontal fling, and maps the page views it holds.
package com.calnorio.pen.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {

    public static abstract class ViewMapper {
        protected abstract void applyToView(View view);
    }

    public interface OnPageChangeListener {
        void onPageChanged(int index, int count);
    }

    private Adapter mAdapter;
    private int mCurrent;
    private OnPageChangeListener mListener;
    private final GestureDetector mGestureDetector;

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#808080"));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                if (velocityX < 0) moveToNext();
                else moveToPrevious();
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mCurrent = 0;
        removeAllViews();
        if (adapter != null && adapter.getCount() > 0) setDisplayedViewIndex(0);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int index) {
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        int count = mAdapter.getCount();
        int i = Math.max(0, Math.min(index, count - 1));
        View recycled = getChildCount() > 0 ? getChildAt(0) : null;
        View view = mAdapter.getView(i, recycled, this);
        if (view != recycled) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mCurrent = i;
        if (mListener != null) mListener.onPageChanged(i, count);
    }

    public void moveToNext() {
        setDisplayedViewIndex(mCurrent + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(mCurrent - 1);
    }

    public View getDisplayedView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < getChildCount(); i++) mapper.applyToView(getChildAt(i));
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Only a horizontal fling turns the page; there is no pinch zoom or drag scrolling of the
     * page, unlike MuPDF's reader view, which scales and pans it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
