/*
 * onLayoutChildren measures every item once to build mItemRects and mContentHeight, then fill
 * attaches the rects that overlap the window from mOffset to mOffset plus the viewport height.
 * scrollVerticallyBy only moves mOffset within range and calls fill again, and the three compute
 * methods feed RecyclerView's scrollbar from the same fields. Each full layout binds and measures
 * all items, not just the visible ones.
 */
package com.calnorio.pen.timeline;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items out top-down in two columns: each item is half the width and sits below the
 * previous one, alternately in the left and the right half. startSide 0 puts position 0 on the
 * left. The last item gets lastViewOffset of extra space below it. Only the items inside the
 * viewport are attached.
 */
public class DoubleSideLayoutManager extends RecyclerView.LayoutManager {

    private final int mStartSide;
    private final int mLastViewOffset;
    /** Item bounds in content coordinates (0 = top of the content). */
    private final List<Rect> mItemRects = new ArrayList<>();
    private int mContentHeight;
    private int mOffset;

    public DoubleSideLayoutManager(int startSide, int lastViewOffset) {
        mStartSide = startSide;
        mLastViewOffset = lastViewOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        mItemRects.clear();
        int half = getHalfWidth();
        int count = getItemCount();
        int y = 0;
        for (int p = 0; p < count; p++) {
            View view = recycler.getViewForPosition(p);
            // widthUsed = half leaves each child the other half of the padded width, less its
            // margins: 500px of a 1000px RecyclerView with no padding.
            measureChildWithMargins(view, half, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            // Parity is flipped unless startSide is 0: with startSide 0, position 1 gives false ==
            // true, so it goes right.
            boolean left = (p % 2 == 0) == (mStartSide == 0);
            int l = getPaddingLeft() + (left ? 0 : half);
            // Rects exclude paddingTop and the scroll offset; fill adds both when placing.
            mItemRects.add(new Rect(l, y, l + width, y + height));
            // y grows with every item whatever its column, so items stagger and never share a row.
            y += height;
            recycler.recycleView(view);
        }
        if (count > 0) {
            y += mLastViewOffset;
        }
        mContentHeight = y;
        // Keeps the offset valid after data or size changes: content 800 in a 1000 viewport gives
        // min −200, clamped to 0.
        mOffset = Math.max(0, Math.min(mOffset, mContentHeight - getVerticalSpace()));
        fill(recycler);
    }

    /** Attaches and places the items that intersect the viewport; the rest go back to the recycler. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int half = getHalfWidth();
        int top = mOffset;
        int bottom = mOffset + getVerticalSpace();
        for (int p = 0; p < mItemRects.size(); p++) {
            Rect r = mItemRects.get(p);
            // Strict comparisons skip an item that only touches the window edge.
            if (r.bottom <= top || r.top >= bottom) {
                continue;
            }
            View view = recycler.getViewForPosition(p);
            addView(view);
            measureChildWithMargins(view, half, 0);
            // Content to screen: offset 300 and paddingTop 20 place an item at content y 400 at
            // screen y 120.
            int dy = getPaddingTop() - mOffset;
            layoutDecoratedWithMargins(view, r.left, r.top + dy, r.right, r.bottom + dy);
        }
        // Views scrolled out were never re-added; walking the scrap list backwards lets
        // recycleView remove each entry without skipping one.
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
    }

    private int getHalfWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, mContentHeight - getVerticalSpace());
        // Clamps so the reported consumption stops at the ends: offset 100 and dy −250 give new
        // offset 0 and consumed −100.
        int newOffset = Math.max(0, Math.min(mOffset + dy, max));
        int consumed = newOffset - mOffset;
        mOffset = newOffset;
        fill(recycler);
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVerticalSpace();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }
}
