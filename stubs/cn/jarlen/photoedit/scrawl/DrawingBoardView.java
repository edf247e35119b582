// Stand-in for the outside photo-edit library's drawing board (cn.jarlen.photoedit.scrawl): the
// app's pen surface with a background picture under the ink, members written from their callers.
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.calnorio.pen.new_code.NewDrawPenView;

public class DrawingBoardView extends NewDrawPenView {

	private Bitmap mBackgroundBitmap;

	private final Paint mBackgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public DrawingBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCanvasCode() {
		return getMCanvasCode();
	}

	@Override
	public void setCanvasCode(int canvasCode) {
		super.setCanvasCode(canvasCode);
	}

	@Nullable
	public Bitmap getBackgroundBitmap() {
		return mBackgroundBitmap;
	}

	/**
	 * Null removes the background.
	 */
	public void setBackgroundBitmap(@Nullable Bitmap bitmap) {
		mBackgroundBitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBackgroundBitmap != null) {
			canvas.drawBitmap(mBackgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), mBackgroundPaint);
		}
		super.onDraw(canvas);
	}
}
