/*
 * Public fields for one drawn shape, filled in by the constructor. circle takes the same 0, 1 and
 * 2 codes as MyApplication.circle.
 */
package com.calnorio.pen.dialog;

/**
 * 一个已画的图形：起点、终点、线宽、颜色和种类（0 椭圆, 1 矩形, 2 箭头）
 */
public class Shapes {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public int width;
    public int color;
    public int circle;

    public Shapes(float startX, float startY, float endX, float endY, int width, int color, int circle) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.width = width;
        this.color = color;
        this.circle = circle;
    }
}
