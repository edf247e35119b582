/*
 * Fields are set only by the constructor and read only through the getters, with no checks, so
 * nulls and any int colour pass through unchanged.
 */
package com.calnorio.pen.timeline;

/**
 * One home timeline item: the note title, its name (or a PDF's local path), the creation time as
 * epoch-ms text and the colour of its date block.
 */
public class DateInfo {

    private String name;
    private String detail;
    private String date;
    private int color;

    public DateInfo(String name, String detail, String date, int color) {
        this.name = name;
        this.detail = detail;
        this.date = date;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getDate() {
        return date;
    }

    public int getColor() {
        return color;
    }
}
