// Stand-in for the outside photo-edit library's picture item (cn.jarlen.photoedit.operate): a
// bitmap placed by its centre that draws itself on an OperateView.
package cn.jarlen.photoedit.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

public class ImageObject {

	protected Bitmap srcBm;

	protected final PointF mPoint = new PointF();

	public ImageObject() {
	}

	public ImageObject(Bitmap srcBm, float centerX, float centerY) {
		this.srcBm = srcBm;
		mPoint.set(centerX, centerY);
	}

	public Bitmap getSrcBm() {
		return srcBm;
	}

	public void setSrcBm(Bitmap srcBm) {
		this.srcBm = srcBm;
	}

	public PointF getPoint() {
		return mPoint;
	}

	public void setPoint(float centerX, float centerY) {
		mPoint.set(centerX, centerY);
	}

	public void moveBy(float dx, float dy) {
		mPoint.offset(dx, dy);
	}

	public int getWidth() {
		return srcBm == null ? 0 : srcBm.getWidth();
	}

	public int getHeight() {
		return srcBm == null ? 0 : srcBm.getHeight();
	}

	public boolean contains(float x, float y) {
		return Math.abs(x - mPoint.x) <= getWidth() / 2f && Math.abs(y - mPoint.y) <= getHeight() / 2f;
	}

	public void draw(Canvas canvas) {
		if (srcBm != null) {
			canvas.drawBitmap(srcBm, mPoint.x - getWidth() / 2f, mPoint.y - getHeight() / 2f, null);
		}
	}
}
