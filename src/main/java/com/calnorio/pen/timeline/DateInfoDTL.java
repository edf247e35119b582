package com.calnorio.pen.timeline;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calnorio.pen.utils.ScreenUtil;
import com.calnorio.pen.utils.TimeUtil;

/**
 * Timeline decoration that draws a coloured block with the date for each item, plus a weekday and
 * time label beside it.
 */
public class DateInfoDTL extends DoubleTimeLineDecoration {

    private int dotSize = ScreenUtil.dip2px(20);
    private Paint monTextPaint = new Paint();
    private Paint dayTextPaint;
    private Paint dayTextPaint1;
    private int space;

    public DateInfoDTL(TimeLine.Config config) {
        super(config);
        monTextPaint.setTextSize(ScreenUtil.sp2px(mContext, 10));
        monTextPaint.setColor(Color.parseColor("#F5F5F5"));
        dayTextPaint = new Paint();
        dayTextPaint.setTextSize(ScreenUtil.sp2px(mContext, 9));
        dayTextPaint.setColor(Color.parseColor("#ffffff"));
        dayTextPaint1 = new Paint();
        dayTextPaint1.setTextSize(ScreenUtil.sp2px(mContext, 9));
        dayTextPaint1.setColor(Color.parseColor("#000000"));
        space = ScreenUtil.dip2px(5);
        // SOLID blur keeps the shape opaque and adds a 6px blurred halo outside it.
        mDotPaint.setMaskFilter(new BlurMaskFilter(6.0f, BlurMaskFilter.Blur.SOLID));
    }


    @Override
    protected void onDrawDotItem(Canvas canvas, int xCoordinate, int yCoordinateTop, int yCoordinateBottom, int pos) {
        super.onDrawDotItem(canvas, xCoordinate, yCoordinateTop, yCoordinateBottom, pos);
        DateInfo dateInfo = (DateInfo) timeItems.get(pos);
        // getDate() must print as a plain integer, otherwise parseLong throws
        // NumberFormatException.
        Long timeStamp = Long.parseLong(dateInfo.getDate().toString());
        String date = TimeUtil.getStringByFormat(timeStamp,"yyyy-MM-dd");
        String time = TimeUtil.getStringByFormat(timeStamp,"HH:mm:ss");
        mDotPaint.setColor(dateInfo.getColor());
        // The block is 3 * dotSize wide, centred on x. It runs from dotSize/2 above yCoordinateTop
        // to dotSize/2 + space below.
        canvas.drawRect((float) (xCoordinate - 1.5 * dotSize), yCoordinateTop - dotSize / 2, (float) (xCoordinate + 1.5 * dotSize), yCoordinateTop + dotSize / 2 + space, mDotPaint);
        // The block is already drawn here, so a null date only skips the text.
        if (date == null) {
            return;
        }
        Rect bounds = new Rect();
        monTextPaint.getTextBounds(date, 0, date.length(), bounds);
        Rect bounds1 = new Rect();
        // Measured with dayTextPaint but drawn with dayTextPaint1. Both are 9sp, so the widths
        // agree.
        dayTextPaint.getTextBounds(time, 0, time.length(), bounds1);
        int widthMon = bounds.width();
        int widthDay = bounds1.width();
        int heightMon = bounds.height();
        int heightDay = bounds1.height();
        canvas.drawText(date, xCoordinate - widthMon / 2, yCoordinateTop + dotSize - (dotSize - heightMon - heightDay) / 2 - (heightDay + space), monTextPaint);
        // Labels alternate sides: pos 0, 2, … go right of the block, and pos 1, 3, … go left.
        if ((pos + 1) % 2 == 0) {
            canvas.drawText(TimeUtil.weekDay(date) + " " + time, xCoordinate - widthMon - space * 3 - widthDay, yCoordinateTop + space, dayTextPaint1);
        } else {
            canvas.drawText(TimeUtil.weekDay(date) + " " + time, xCoordinate + widthMon / 2 + space * 2 , yCoordinateTop + space, dayTextPaint1);
        }
    }

    /**
     * Intentionally empty: this decoration draws no group titles.
     */
    @Override
    protected void onDrawTitleItem(Canvas canvas, int xCoordinate, int yCoordinate, int cellHeight, int margin, int greenWidth, int leftLineHeight, boolean isNextGroupFirstPos) {

    }
}
