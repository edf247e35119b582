/*
 * Steel-pen stroke that samples points along a Bezier curve and fills the gaps between them with
 * small ovals. doMove samples the curve into mHWPointList, and also into the shared
 * MyApplication.smallPointBeans while drawing mode is active. doPreDraw then walks that list.
 * doDraw interpolates ovals from mCurPoint to the given point.
 */
package com.calnorio.pen.new_code;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calnorio.pen.Constant;
import com.calnorio.pen.MyApplication;

public class SteelPen extends BasePen {

	@Override
	protected void doDraw(Canvas canvas, ControllerPoint currentPoint, Paint paint) {

		drawLine(canvas, mCurPoint.x, mCurPoint.y, mCurPoint.width, currentPoint.x, currentPoint.y, currentPoint.width, paint);
	}

	private void drawLine(Canvas canvas, double fromX, double fromY, double fromWidth, double toX, double toY, double toWidth, Paint p) {

		double distance = Math.hypot(fromX - toX, fromY - toY);

		// Wider strokes use fewer ovals per unit of length: a 10px stroke over distance 30 gives
		// 30/3 + 1 = 11 steps, and zero distance still gives one oval.
		int steps = (int) (p.getStrokeWidth() < 6 ? distance / 2 : p.getStrokeWidth() > 60 ? distance / 4 : distance / 3) + 1;
		double xStep = (toX - fromX) / steps;
		double yStep = (toY - fromY) / steps;
		double widthStep = (toWidth - fromWidth) / steps;

		for (int i = 0; i < steps; i++) {
			// 初始化绘制区域，使用椭圆绘制方法
			RectF r = new RectF();
			// The oval is half as wide as it is tall (fromWidth/2 by fromWidth), centred on the
			// current interpolated point.
			r.set((float) (fromX - fromWidth / 4), (float) (fromY - fromWidth / 2), (float) (fromX + fromWidth / 4), (float) (fromY + fromWidth / 2));
			canvas.drawOval(r, p);

			fromX += xStep;
			fromY += yStep;
			fromWidth += widthStep;
		}
	}

	@Override
	protected void doMove(double totalLen) {

		// The int cast binds to totalLen before dividing: totalLen 50 gives 50/20 + 1 = 3 samples,
		// at t of about 0, 1/3 and 2/3.
		int sampleCount = (int) totalLen / 20 + 1;
		// 步长
		double step = 1.0 / sampleCount;

		ControllerPoint temp = null;
		for (double i = 0.0; i < 1.0; i += step) {
			temp = mBezier.getPoint(i);
			mHWPointList.add(temp);
			// Only in drawing mode are samples also collected into the application-wide list.
			if (MyApplication.isAsDraw.equals(Constant.DRAW)) {
				MyApplication.smallPointBeans.add(temp);
			}
		}

	}

	@Override
	protected void doPreDraw(Canvas canvas) {

		// 从第二个点开始绘图
		for (int i = 1; i < mHWPointList.size(); i++) {
			ControllerPoint next = mHWPointList.get(i);
			drawToPoint(canvas, next, mPaint);
			// doDraw uses mCurPoint as the segment start, so it advances after each point is
			// handed on.
			mCurPoint = next;
		}
	}

}
