// Stand-in for the outside photo-edit library's item board (cn.jarlen.photoedit.operate): draws a
// background and the added picture/text items; one finger drags the touched item and a tap on a
// text item is reported. Touches that start on no item are left to the views below.
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class OperateView extends View {

	public interface MyListener {
		void onClick(TextObject tObject);
	}

	private final Bitmap mBgBitmap;

	private final List<ImageObject> mImageList = new ArrayList<>();

	private boolean mMultiAdd;

	private MyListener mListener;

	private ImageObject mTouched;

	private float mLastX, mLastY, mDownX, mDownY;

	private boolean mIsTap;

	private final int mTouchSlop;

	public OperateView(Context context, Bitmap bg) {
		super(context);
		mBgBitmap = bg;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * False makes addItem replace the items added before.
	 */
	public void setMultiAdd(boolean multiAdd) {
		mMultiAdd = multiAdd;
	}

	public void addItem(ImageObject imageObject) {
		if (imageObject == null) {
			return;
		}
		if (!mMultiAdd) {
			mImageList.clear();
		}
		mImageList.add(imageObject);
		invalidate();
	}

	public void setOnListener(MyListener listener) {
		mListener = listener;
	}

	public List<ImageObject> getAllImageList() {
		return mImageList;
	}

	/**
	 * The board size; before layout it is the background's size.
	 */
	public int getBoardWidth() {
		return getWidth() > 0 || mBgBitmap == null ? getWidth() : mBgBitmap.getWidth();
	}

	public int getBoardHeight() {
		return getHeight() > 0 || mBgBitmap == null ? getHeight() : mBgBitmap.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBgBitmap != null) {
			canvas.drawBitmap(mBgBitmap, 0, 0, null);
		}
		for (ImageObject item : mImageList) {
			item.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouched = null;
				// The item drawn last lies on top.
				for (int i = mImageList.size() - 1; i >= 0; i--) {
					if (mImageList.get(i).contains(x, y)) {
						mTouched = mImageList.get(i);
						break;
					}
				}
				if (mTouched == null) {
					return false;
				}
				mLastX = mDownX = x;
				mLastY = mDownY = y;
				mIsTap = true;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mTouched == null) {
					return false;
				}
				mTouched.moveBy(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
				if (Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
					mIsTap = false;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mTouched == null) {
					return false;
				}
				if (event.getActionMasked() == MotionEvent.ACTION_UP && mIsTap
						&& mTouched instanceof TextObject && mListener != null) {
					mListener.onClick((TextObject) mTouched);
				}
				mTouched = null;
				return true;
			default:
				return mTouched != null;
		}
	}
}
