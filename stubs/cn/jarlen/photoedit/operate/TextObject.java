// Stand-in for the outside photo-edit library's text item (cn.jarlen.photoedit.operate): a text
// rendered into the item's bitmap by commit().
package cn.jarlen.photoedit.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

public class TextObject extends ImageObject {

	private final Context mContext;

	private String text;

	private int color = Color.BLACK;

	private Typeface typeface = Typeface.DEFAULT;

	public TextObject(Context context, String text, float centerX, float centerY) {
		super(null, centerX, centerY);
		mContext = context;
		this.text = text;
		commit();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Null means the default typeface.
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
	}

	/**
	 * Renders the text at 20 sp into the item's bitmap.
	 */
	public void commit() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTypeface(typeface);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				mContext.getResources().getDisplayMetrics()));
		String value = text == null ? "" : text;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(paint.measureText(value)));
		int height = Math.max(1, (int) Math.ceil(metrics.bottom - metrics.top));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(value, 0, -metrics.top, paint);
		srcBm = bitmap;
	}
}
