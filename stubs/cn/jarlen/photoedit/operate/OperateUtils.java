// Stand-in for the outside photo-edit library's item factory (cn.jarlen.photoedit.operate): makes
// picture and text items placed on an OperateView.
package cn.jarlen.photoedit.operate;

import android.app.Activity;
import android.graphics.Bitmap;

public class OperateUtils {

	/**
	 * Position 5 centres the item on the board; any other value puts it at the top-left.
	 */
	private static final int CENTER = 5;

	private final Activity mActivity;

	public OperateUtils(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The picture is scaled down (never up) to fit half the board.
	 */
	public ImageObject getImageObject(Bitmap bitmap, OperateView operateView, int pos, int x, int y) {
		if (bitmap == null) {
			return null;
		}
		int boardW = operateView.getBoardWidth();
		int boardH = operateView.getBoardHeight();
		float scale = 1f;
		if (boardW > 0 && boardH > 0) {
			scale = Math.min(1f, Math.min(boardW / 2f / bitmap.getWidth(), boardH / 2f / bitmap.getHeight()));
		}
		Bitmap item = bitmap;
		if (scale < 1f) {
			item = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		ImageObject imageObject = new ImageObject(item, 0, 0);
		place(imageObject, operateView, pos, x, y);
		return imageObject;
	}

	public TextObject getTextObject(String text, OperateView operateView, int pos, int x, int y) {
		TextObject textObject = new TextObject(mActivity, text, 0, 0);
		place(textObject, operateView, pos, x, y);
		return textObject;
	}

	private void place(ImageObject item, OperateView operateView, int pos, int x, int y) {
		float cx;
		float cy;
		if (pos == CENTER) {
			cx = operateView.getBoardWidth() / 2f;
			cy = operateView.getBoardHeight() / 2f;
		} else {
			cx = item.getWidth() / 2f;
			cy = item.getHeight() / 2f;
		}
		item.setPoint(cx + x, cy + y);
	}
}
