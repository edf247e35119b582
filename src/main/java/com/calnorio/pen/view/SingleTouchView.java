/*
 * Keeps the picture's state as a centre, a scale and a degree. pictureMatrix turns these into one
 * matrix that drawing, the frame corners, the handle test and the inside test all share, so what
 * is drawn and what is touched agree. A gesture snapshots that state at ACTION_DOWN, and each move
 * recomputes it from the snapshot and the down point instead of adding step by step, so errors do
 * not build up. The getters return live values, and getCenterPoint hands out the field itself.
 */
package com.calnorio.pen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 贴图: a picture drawn about its centre, scaled and rotated. While editable, a drag inside the
 * picture moves it, and the handle at its bottom-right corner scales and rotates it.
 */
public class SingleTouchView extends View {

	private static final int MODE_NONE = 0;

	private static final int MODE_DRAG = 1;

	private static final int MODE_ROTATE_SCALE = 2;

	private Bitmap mBitmap;

	private final PointF mCenterPoint = new PointF();

	/**
	 * Set once, so later layouts keep wherever the picture was dragged.
	 */
	private boolean mCenterSet;

	private float mScale = 1f;

	private float mDegree = 0f;

	private boolean mEditable = true;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Drawn at 12 dp, which is 24 px at density 2; onHandle then accepts touches up to 36 px from
	 * the corner.
	 */
	private final float mHandleRadius;

	private int mMode = MODE_NONE;

	private final PointF mDownPoint = new PointF();

	private final PointF mDownCenter = new PointF();

	private float mDownScale;

	private float mDownDegree;

	public SingleTouchView(Context context) {
		this(context, null);
	}

	public SingleTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mHandleRadius = 12 * density;
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * density);
		mFramePaint.setColor(Color.parseColor("#935FE7"));
		mHandlePaint.setColor(Color.parseColor("#935FE7"));
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
		invalidate();
	}

	public PointF getCenterPoint() {
		return mCenterPoint;
	}

	public float getImageScale() {
		return mScale;
	}

	public float getImageDegree() {
		return mDegree;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The picture starts at the centre of the view's first layout.
		if (!mCenterSet && right > left && bottom > top) {
			mCenterPoint.set((right - left) / 2f, (bottom - top) / 2f);
			mCenterSet = true;
		}
	}

	/**
	 * The bitmap's centre goes to the origin first, so scaling and rotation turn about it. A
	 * 100×50 bitmap at scale 2, degree 0 and centre (300, 300) maps its top-left (0, 0) to (-50,
	 * -25), then (-100, -50), then (200, 250).
	 */
	private Matrix pictureMatrix() {
		Matrix matrix = new Matrix();
		matrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
		matrix.postScale(mScale, mScale);
		matrix.postRotate(mDegree);
		matrix.postTranslate(mCenterPoint.x, mCenterPoint.y);
		return matrix;
	}

	/**
	 * The four corners of the picture on screen: top-left, top-right, bottom-right, bottom-left.
	 */
	private float[] corners() {
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		float[] points = {0, 0, w, 0, w, h, 0, h};
		pictureMatrix().mapPoints(points);
		return points;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, pictureMatrix(), mBitmapPaint);
		if (mEditable) {
			float[] c = corners();
			Path frame = new Path();
			frame.moveTo(c[0], c[1]);
			frame.lineTo(c[2], c[3]);
			frame.lineTo(c[4], c[5]);
			frame.lineTo(c[6], c[7]);
			frame.close();
			canvas.drawPath(frame, mFramePaint);
			canvas.drawCircle(c[4], c[5], mHandleRadius, mHandlePaint);
		}
	}

	private boolean onHandle(float x, float y) {
		float[] c = corners();
		return Math.hypot(x - c[4], y - c[5]) <= mHandleRadius * 1.5f;
	}

	private boolean insidePicture(float x, float y) {
		Matrix inverse = new Matrix();
		pictureMatrix().invert(inverse);
		float[] p = {x, y};
		inverse.mapPoints(p);
		// Testing in bitmap coordinates handles any rotation; points on the edge count as inside.
		return p[0] >= 0 && p[0] <= mBitmap.getWidth() && p[1] >= 0 && p[1] <= mBitmap.getHeight();
	}

	private static float angle(float dx, float dy) {
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEditable || mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The handle is tested first because it overlaps the picture's corner.
				if (onHandle(x, y)) {
					mMode = MODE_ROTATE_SCALE;
				} else if (insidePicture(x, y)) {
					mMode = MODE_DRAG;
				} else {
					mMode = MODE_NONE;
					// Declining the down lets the touch reach views below, and this view then gets
					// no more events of that gesture.
					return false;
				}
				mDownPoint.set(x, y);
				mDownCenter.set(mCenterPoint);
				mDownScale = mScale;
				mDownDegree = mDegree;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MODE_DRAG) {
					mCenterPoint.set(mDownCenter.x + x - mDownPoint.x, mDownCenter.y + y - mDownPoint.y);
				} else if (mMode == MODE_ROTATE_SCALE) {
					// The centre does not move in this mode, so it still equals mDownCenter.
					float dx0 = mDownPoint.x - mCenterPoint.x;
					float dy0 = mDownPoint.y - mCenterPoint.y;
					float dx = x - mCenterPoint.x;
					float dy = y - mCenterPoint.y;
					double d0 = Math.hypot(dx0, dy0);
					if (d0 > 0) {
						// With the down point 100 px from the centre and the finger now 150 px
						// away, the down scale is multiplied by 1.5. When the down point sat on
						// the centre, the scale is left as it was.
						mScale = (float) (mDownScale * Math.hypot(dx, dy) / d0);
					}
					// Turning from 45° to 135° adds 90. Crossing ±180 can give -340 in place of
					// 20, which is the same rotation.
					mDegree = mDownDegree + angle(dx, dy) - angle(dx0, dy0);
				} else {
					return false;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean handled = mMode != MODE_NONE;
				mMode = MODE_NONE;
				return handled;
			default:
				// Other actions, such as a second finger, are consumed while a gesture runs.
				return mMode != MODE_NONE;
		}
	}
}
