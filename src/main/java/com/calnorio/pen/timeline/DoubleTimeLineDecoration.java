package com.calnorio.pen.timeline;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Timeline for a two-column list: the line runs down the middle, even positions sit left of it
 * and odd positions right of it, each kept half the line offset away from the centre.
 */
public abstract class DoubleTimeLineDecoration extends TimeLine {

    public DoubleTimeLineDecoration(TimeLine.Config config) {
        super(config);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
        } else if (pos % 2 == 0) {
            outRect.set(0, 0, lineOffset / 2, 0);
        } else {
            outRect.set(lineOffset / 2, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }
        int x = parent.getWidth() / 2;

        if ((mFlag & FLAG_LINE_CENTER) != 0) {
            View first = null;
            View last = null;
            int firstPos = Integer.MAX_VALUE;
            int lastPos = -1;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                if (pos == RecyclerView.NO_POSITION) {
                    continue;
                }
                if (pos < firstPos) {
                    firstPos = pos;
                    first = child;
                }
                if (pos > lastPos) {
                    lastPos = pos;
                    last = child;
                }
            }
            if (first != null) {
                int startY = firstPos == 0 ? centreY(first) : 0;
                int endY = lastPos == state.getItemCount() - 1 ? centreY(last) : parent.getHeight();
                c.drawLine(x, startY, x, endY, mLinePaint);
            }
        }

        if ((mFlag & FLAG_DOT_ITEM) != 0) {
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                if (pos == RecyclerView.NO_POSITION) {
                    continue;
                }
                onDrawDotItem(c, x, centreY(child), child.getBottom(), pos);
            }
        }
    }

    private static int centreY(View child) {
        return (child.getTop() + child.getBottom()) / 2;
    }

    /**
     * Draws the dot of the item at pos; yTop is the item's centre line and yBottom its bottom.
     */
    protected void onDrawDotItem(Canvas canvas, int xCoordinate, int yCoordinateTop, int yCoordinateBottom, int pos) {
    }

    /**
     * Draws a group title; not called while titles are off.
     */
    protected void onDrawTitleItem(Canvas canvas, int xCoordinate, int yCoordinate, int cellHeight, int margin, int greenWidth, int leftLineHeight, boolean isNextGroupFirstPos) {
    }
}
