/*
 * Single-method callback that hands a SingleTouchView, a Bitmap, a PointF and two float offsets to
 * the implementer.
 */
package com.calnorio.pen.new_code;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.calnorio.pen.view.SingleTouchView;

public interface TouchCallBack {

	void result(SingleTouchView view, Bitmap bit, PointF point, float dx, float dy);
}
