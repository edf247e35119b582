/*
 * DOWN seeds mHWPointList with a base-width point, each MOVE derives a speed-based width and feeds
 * mBezier, and UP or CANCEL closes the curve, appends its end point, calls doPreDraw and, in draw
 * mode, stores the stroke. Subclasses hook in through doMove, called after each Bezier update with
 * the new distance, and doPreDraw, which starts from mCurPoint. setPaint must run before the first
 * DOWN, since every width comes from mPaint.
 */
package com.calnorio.pen.new_code;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnorio.pen.Constant;
import com.calnorio.pen.MyApplication;
import com.calnorio.pen.bean.SqlDetailPointBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns touch events into a list of Bezier-smoothed points whose width follows the pen speed.
 * Subclasses decide how the points are drawn.
 */
public abstract class BasePen {

	protected ArrayList<ControllerPoint> mHWPointList = new ArrayList<>();

	protected ControllerPoint mCurPoint;

	protected Bezier mBezier = new Bezier();

	protected Paint mPaint;

	/**
	 * The last raw touch point, its event time, and whether a MOVE came since DOWN.
	 */
	private ControllerPoint mLastPoint;

	private long mLastTime;

	private boolean mHasMoved;

	public BasePen() {
	}

	/**
	 * The ovals are the nib and are filled; the paint's stroke width only sets the base width.
	 */
	public void setPaint(Paint paint) {
		mPaint = new Paint(paint);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Paints the stroke in progress; called on every frame.
	 */
	public void draw(Canvas canvas) {
		// Fewer than two points leaves nothing to connect, so a bare DOWN draws nothing.
		if (mHWPointList.size() >= 2) {
			mCurPoint = mHWPointList.get(0);
			doPreDraw(canvas);
		}
	}

	public boolean onTouchEvent(MotionEvent event, Canvas canvas) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onDown(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				onMove(event);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onUp(event, canvas);
				return true;
			default:
				return false;
		}
	}

	private void onDown(MotionEvent event) {
		mHWPointList.clear();
		mHasMoved = false;
		ControllerPoint point = new ControllerPoint(event.getX(), event.getY());
		// A stroke starts at 70% of the base width: 7 for a stroke width of 10.
		point.width = (float) (0.7 * mPaint.getStrokeWidth());
		mHWPointList.add(point);
		mLastPoint = point;
		mLastTime = event.getEventTime();
	}

	private void onMove(MotionEvent event) {
		ControllerPoint cur = new ControllerPoint(event.getX(), event.getY());
		double dist = Math.hypot(cur.x - mLastPoint.x, cur.y - mLastPoint.y);
		// Speed in pixels per millisecond; the 1ms floor keeps two events with the same timestamp
		// from dividing by zero.
		double vel = dist / Math.max(1, event.getEventTime() - mLastTime);
		double factor = Math.min(1.0, Math.max(0.4, 1 - 0.3 * vel));
		// Width moves 40% of the way toward strokeWidth × factor each event. Stroke width 10, last
		// width 7: 30px in 10ms is speed 3, factor clamps to 0.4, width 0.6×7 + 0.4×10×0.4 = 5.8;
		// speed 0.5 gives factor 0.85 and width 7.6.
		cur.width = (float) (0.6 * mLastPoint.width + 0.4 * mPaint.getStrokeWidth() * factor);
		// The first MOVE opens the curve from the DOWN point; later ones extend it.
		if (mHasMoved) {
			mBezier.addNode(cur);
		} else {
			mBezier.init(mLastPoint, cur);
			mHasMoved = true;
		}
		doMove(dist);
		mLastPoint = cur;
		mLastTime = event.getEventTime();
	}

	private void onUp(MotionEvent event, Canvas canvas) {
		ControllerPoint cur = new ControllerPoint(event.getX(), event.getY());
		cur.width = mLastPoint.width;
		double dist = Math.hypot(cur.x - mLastPoint.x, cur.y - mLastPoint.y);
		if (mHasMoved) {
			mBezier.addNode(cur);
		} else {
			// A tap without MOVE still gets a one-segment curve from the DOWN to the UP point.
			mBezier.init(mLastPoint, cur);
		}
		doMove(dist);
		// end() adds the closing segment to the raw UP point; doMove then gets its straight
		// length.
		mBezier.end();
		doMove(mBezier.length());
		// t = 1 returns that closing segment's destination, the UP point.
		ControllerPoint last = mBezier.getPoint(1);
		mHWPointList.add(last);
		boolean isDraw = Constant.DRAW.equals(MyApplication.isAsDraw);
		if (isDraw) {
			MyApplication.smallPointBeans.add(last);
		}

		mCurPoint = mHWPointList.get(0);
		doPreDraw(canvas);

		if (isDraw && !MyApplication.smallPointBeans.isEmpty()) {
			JSONObject paint = new JSONObject();
			paint.put("color", mPaint.getColor());
			paint.put("width", mPaint.getStrokeWidth());
			// One row per stroke, with the point list and the colour and width that drawAgain
			// restores.
			MyApplication.Companion.getSavePointDao().insert(new SqlDetailPointBean(null,
					String.valueOf(System.currentTimeMillis()),
					JSON.toJSONString(MyApplication.smallPointBeans), paint.toJSONString(), ""));
			MyApplication.smallPointBeans.clear();
		}
		// Emptying the list stops draw() from repainting the finished stroke.
		clear();
	}

	/**
	 * Redraws every stored stroke, oldest first, each with its own colour and width.
	 */
	public void drawAgain(Canvas canvas) {
		List<SqlDetailPointBean> rows = new ArrayList<>(MyApplication.Companion.getSavePointDao().getAllPointData());
		// The DAO returns the newest row first.
		Collections.reverse(rows);
		for (SqlDetailPointBean row : rows) {
			List<ControllerPoint> points = JSON.parseArray(row.getPointJson(), ControllerPoint.class);
			if (points == null || points.isEmpty()) {
				continue;
			}
			Paint paint = new Paint(mPaint);
			JSONObject json = JSON.parseObject(row.getPaintJson());
			// Without paint JSON the stroke uses this pen's current paint.
			if (json != null) {
				paint.setColor(json.getIntValue("color"));
				paint.setStrokeWidth(json.getFloatValue("width"));
			}
			// Each point is drawn from the one before it; the first only sets mCurPoint.
			mCurPoint = points.get(0);
			for (int i = 1; i < points.size(); i++) {
				ControllerPoint next = points.get(i);
				drawToPoint(canvas, next, paint);
				mCurPoint = next;
			}
		}
	}

	public void clear() {
		mHWPointList.clear();
	}

	/**
	 * A point equal to mCurPoint adds nothing and is skipped.
	 */
	protected void drawToPoint(Canvas canvas, ControllerPoint point, Paint paint) {
		if (mCurPoint != null && mCurPoint.x == point.x && mCurPoint.y == point.y
				&& mCurPoint.width == point.width) {
			return;
		}
		doDraw(canvas, point, paint);
	}

	protected abstract void doDraw(Canvas canvas, ControllerPoint point, Paint paint);

	protected abstract void doMove(double currentDistance);

	protected abstract void doPreDraw(Canvas canvas);
}
