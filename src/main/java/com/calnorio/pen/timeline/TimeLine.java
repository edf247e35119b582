package com.calnorio.pen.timeline;

import android.content.Context;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.calnorio.pen.utils.ScreenUtil;

import java.util.List;

/**
 * Base of the timeline decorations. The flags chosen through the Builder say what is drawn; the
 * Builder creates the concrete decoration by reflection through its (Config) constructor.
 */
public abstract class TimeLine extends RecyclerView.ItemDecoration {

    /** Titles off. */
    public static final int FLAG_TITLE_NONE = 1;
    /** A line through the centre of all items. */
    public static final int FLAG_LINE_CENTER = 64;
    /** One dot item per child. */
    public static final int FLAG_DOT_ITEM = 8192;

    protected Context mContext;
    protected List<?> timeItems;
    protected int mFlag;
    protected int titleOffset;
    protected int lineOffset;
    protected int lineWidth;
    protected Paint mLinePaint;
    protected Paint mDotPaint;

    public TimeLine(Config config) {
        mContext = config.context;
        timeItems = config.items;
        mFlag = config.flag;
        titleOffset = config.titleOffset;
        lineOffset = ScreenUtil.dip2px(mContext, config.lineOffset);
        lineWidth = ScreenUtil.dip2px(mContext, config.lineWidth);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(config.lineColor);
        mLinePaint.setStrokeWidth(lineWidth);

        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Settings handed from the Builder to the decoration. Offsets and widths are in dp.
     */
    public static class Config {
        public Context context;
        public List<?> items;
        public int flag;
        public int titleOffset;
        public int lineOffset;
        public int lineColor;
        public int lineWidth;
    }

    public static class Builder {

        private final Config config = new Config();

        public Builder(Context context, List<?> items) {
            config.context = context;
            config.items = items;
        }

        public Builder setTitleStyle(int type, int titleOffset) {
            config.flag |= type;
            config.titleOffset = titleOffset;
            return this;
        }

        public Builder setLine(int type, int lineOffsetDp, int lineColor, int lineWidthDp) {
            config.flag |= type;
            config.lineOffset = lineOffsetDp;
            config.lineColor = lineColor;
            config.lineWidth = lineWidthDp;
            return this;
        }

        public Builder setDot(int type) {
            config.flag |= type;
            return this;
        }

        /**
         * Returns null when cls has no public (Config) constructor or that constructor throws.
         */
        public TimeLine build(Class<? extends TimeLine> cls) {
            try {
                return cls.getConstructor(Config.class).newInstance(config);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
