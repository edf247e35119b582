/*
 * Timeline decoration that draws each dot item with its own labels. First it draws a glowing
 * rectangle in the item's colour. It then draws the item's date centred on the dot. The weekday
 * and time go beside it, on the left for odd positions and on the right for even ones. Title items
 * draw nothing.
 */
package com.calnorio.pen.timeline;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calnorio.pen.utils.ScreenUtil;
import com.calnorio.pen.utils.TimeUtil;

public class DateInfoDTL extends DoubleTimeLineDecoration {

    private int dotSize = ScreenUtil.dip2px(20);
    private Paint dateTextPaint = new Paint();
    private Paint timeMeasurePaint;
    private Paint timeTextPaint;
    private int space;

    public DateInfoDTL(TimeLine.Config config) {
        super(config);
        dateTextPaint.setTextSize(ScreenUtil.sp2px(mContext, 10));
        dateTextPaint.setColor(Color.parseColor("#F5F5F5"));
        timeMeasurePaint = new Paint();
        timeMeasurePaint.setTextSize(ScreenUtil.sp2px(mContext, 9));
        timeMeasurePaint.setColor(Color.parseColor("#ffffff"));
        timeTextPaint = new Paint();
        timeTextPaint.setTextSize(ScreenUtil.sp2px(mContext, 9));
        timeTextPaint.setColor(Color.parseColor("#000000"));
        space = ScreenUtil.dip2px(5);
        // mDotPaint comes from the parent class; a SOLID blur keeps the shape opaque inside and
        // adds a 6px glow outside its edge.
        mDotPaint.setMaskFilter(new BlurMaskFilter(6.0f, BlurMaskFilter.Blur.SOLID));
    }


    @Override
    protected void onDrawDotItem(Canvas canvas, int xCoordinate, int yCoordinateTop, int yCoordinateBottom, int pos) {
        super.onDrawDotItem(canvas, xCoordinate, yCoordinateTop, yCoordinateBottom, pos);
        DateInfo dateInfo = (DateInfo) timeItems.get(pos);
        // The date's string form must be a decimal number, or parseLong throws
        // NumberFormatException.
        Long timeStamp = Long.parseLong(dateInfo.getDate().toString());
        String date = TimeUtil.getStringByFormat(timeStamp,"yyyy-MM-dd");
        String time = TimeUtil.getStringByFormat(timeStamp,"HH:mm:ss");
        mDotPaint.setColor(dateInfo.getColor());
        // With dotSize 40 and space 10, the rectangle spans x±60 horizontally and from 20 above
        // yCoordinateTop to 30 below it.
        canvas.drawRect((float) (xCoordinate - 1.5 * dotSize), yCoordinateTop - dotSize / 2, (float) (xCoordinate + 1.5 * dotSize), yCoordinateTop + dotSize / 2 + space, mDotPaint);
        // The coloured block is already drawn, so a missing date leaves it without text.
        if (date == null) {
            return;
        }
        Rect dateBounds = new Rect();
        dateTextPaint.getTextBounds(date, 0, date.length(), dateBounds);
        Rect timeBounds = new Rect();
        // Measured with timeMeasurePaint but drawn with timeTextPaint. Both are 9sp, so the widths
        // agree.
        timeMeasurePaint.getTextBounds(time, 0, time.length(), timeBounds);
        int widthDate = dateBounds.width();
        int widthTime = timeBounds.width();
        int heightDate = dateBounds.height();
        int heightTime = timeBounds.height();
        // The baseline is offset from yCoordinateTop. With dotSize 40, heightDate 12, heightTime
        // 10 and space 10, that gives 40 − (40−12−10)/2 − 20 = 11, so the date sits 11px below the
        // top.
        canvas.drawText(date, xCoordinate - widthDate / 2, yCoordinateTop + dotSize - (dotSize - heightDate - heightTime) / 2 - (heightTime + space), dateTextPaint);
        // For pos 1, 3, 5… the text ends left of the date; for even positions it starts 2·space
        // past the date's right edge.
        if ((pos + 1) % 2 == 0) {
            canvas.drawText(TimeUtil.weekDay(date) + " " + time, xCoordinate - widthDate - space * 3 - widthTime, yCoordinateTop + space, timeTextPaint);
        } else {
            canvas.drawText(TimeUtil.weekDay(date) + " " + time, xCoordinate + widthDate / 2 + space * 2 , yCoordinateTop + space, timeTextPaint);
        }
    }

    @Override
    protected void onDrawTitleItem(Canvas canvas, int xCoordinate, int yCoordinate, int cellHeight, int margin, int greenWidth, int leftLineHeight, boolean isNextGroupFirstPos) {

    }
}
