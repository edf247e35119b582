/*
 * Text field whose input connection turns a one-character backward delete from the keyboard into a
 * DEL key press and release, so the deletion arrives as key events. Other delete requests and all
 * key events pass straight to the default connection.
 */
package com.calnorio.pen.field_character;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/*
 * 说明: 实现输入栏的删除动作
 *
 */
public class DeletableEditText extends EditText {
	public DeletableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeletableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeletableEditText(Context context) {
		super(context);
	}


	/*
	* 如果删除一个字符时,系统会自动发送该删除按键事件交由input执行删除
	* 所以动作的实现替换到onCreateInputConnection()方法中即可
	* */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Wraps the connection the EditText would normally return. Passing true for mutable lets
		// the target be replaced later with setTarget.
		return new DeleteInputConnection(super.
				onCreateInputConnection(outAttrs), true);
	}


	private class DeleteInputConnection extends InputConnectionWrapper {
		public DeleteInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}


		/*
		* 在一般输入情况下,该方法通常也不会被系统使用
		* 会如系统自动发送长按按键一样循环发送的情况下持有该方法
		* */
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// Only exactly one character before the cursor and none after is converted. Because of
			// &&, the key-up is not sent if the key-down fails, and the result is true only when
			// both succeed.
			if (beforeLength == 1 && afterLength == 0) {
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}
}
