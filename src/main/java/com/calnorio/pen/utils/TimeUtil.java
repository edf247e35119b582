package com.calnorio.pen.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 毫秒时间按格式显示（本地时区）；格式无效时返回 null
     */
    public static String getStringByFormat(long milliseconds, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd" 对应的星期；无法解析时返回 ""
     */
    public static String weekDay(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            return "";
        }
    }
}
