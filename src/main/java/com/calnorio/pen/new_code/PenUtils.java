/*
 * clearBlank finds the content bounds in four scans (rows from the top, rows from the bottom,
 * columns from the left, columns from the right), each stopping at its first pixel that differs
 * from mBackColor. It then widens them by padding, clamps to the bitmap and returns that region
 * through Bitmap.createBitmap. mBackColor stays Color.TRANSPARENT, as nothing here assigns it.
 * convertRGBToHex is independent of the bitmap code.
 */
package com.calnorio.pen.new_code;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Helpers for trimming background-coloured borders off a bitmap and for formatting RGB channels as
 * a hex colour string.
 */
public class PenUtils {

	/**
	 * 背景色
	 */
	private int mBackColor = Color.TRANSPARENT;

	/**
	 * 裁剪bitmap
	 *
	 * @param source 源bitmap
	 * @param padding 多余padding
	 * @return 裁剪后的bitmap
	 */
	public Bitmap clearBlank(Bitmap source, int padding) {
		// A null source returns null instead of throwing.
		if (source != null) {
			// 获取高度
			int height = source.getHeight();
			// 获取宽度
			int width = source.getWidth();
			// One reusable row buffer. Each getPixels call with stride width reads exactly one
			// row.
			int[] lineData = new int[width];
			boolean isEnd = false;
			int top = 0;
			int bottom = 0;
			int left = 0;
			int right = 0;
			// The scans stop at the first hit, but a bitmap that is all background is read in full
			// four times.
			for (int i = 0; i < height; i++) {
				source.getPixels(lineData, 0, width, 0, i, width, 1);
				for (int k = 0; k < width; k++) {
					// The comparison is on the exact ARGB int. A pixel with alpha 0 but non-zero
					// RGB, such as 0x00FF0000, differs from Color.TRANSPARENT and counts as
					// content.
					if (lineData[k] != mBackColor) {
						top = i;
						isEnd = true;
						break;
					}
				}
				if (isEnd) { // 如果是true就跳出当前，继续下次判断
					break;
				}
			}
			isEnd = false;
			for (int i = height - 1; i >= 0; i--) {
				source.getPixels(lineData, 0, width, 0, i, width, 1);
				for (int k = 0; k < width; k++) {
					if (lineData[k] != mBackColor) {
						bottom = i;
						isEnd = true;
						break;
					}
				}
				if (isEnd) {
					break;
				}
			}
			isEnd = false;
			// One reusable column buffer. Stride 1 over height rows reads exactly one column.
			int[] line = new int[height];
			for (int j = 0; j < width; j++) {
				source.getPixels(line, 0, 1, j, 0, 1, height);
				for (int k = 0; k < height; k++) {
					if (line[k] != mBackColor) {
						left = j;
						isEnd = true;
						break;
					}
				}
				if (isEnd) {
					break;
				}
			}
			isEnd = false;
			// This scan stops before column 0; if content is only there, right keeps its initial
			// 0, which is the same value.
			for (int j = width - 1; j > 0; j--) {
				source.getPixels(line, 0, 1, j, 0, 1, height);
				for (int k = 0; k < height; k++) {
					if (line[k] != mBackColor) {
						right = j;
						isEnd = true;
						break;
					}
				}
				if (isEnd) {
					break;
				}
			}
			// Negative padding is treated as 0, so the crop never shrinks inside the found
			// content.
			int _padding = padding;
			if (padding < 0) {
				_padding = 0;
			}
			// The bounds are clamped to the bitmap and both are kept. For example, left 3 with
			// padding 5 becomes 0, and right 95 with padding 10 in a 100-wide bitmap becomes 99.
			left = left - _padding <= 0 ? 0 : left - _padding;
			top = top - _padding <= 0 ? 0 : top - _padding;
			right = right + _padding <= width - 1 ? right + _padding : width - 1;
			bottom = bottom + _padding <= height - 1 ? bottom + _padding : height - 1;
			// Bounds are inclusive, hence the +1: left 10 and right 89 give width 80. If every
			// pixel matched mBackColor, all bounds stayed 0, so a blank 100×100 bitmap with
			// padding 10 yields its 11×11 top-left corner.
			return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
		} else {
			return null;
		}
	}
	
	/**
	 * Each channel becomes two uppercase hex digits, e.g. (255, 128, 0) gives "#FF8000". Only
	 * values 0–255 give two digits per channel.
	 */
	public String convertRGBToHex(int red, int green, int blue) {
		
		int temp = 0;
		String htmlString1 = "", htmlString2 = "", htmlString3 = "";
		
		String[] arr = new String[] { "A", "B", "C", "D", "E", "F" };
		
		// High hex digit of the channel; the % 16 below gives the low one. For 200: 12 becomes C,
		// then 8, giving C8.
		temp = red / 16;
		// Digits 10–15 become A–F through arr[temp - 10] and 0–9 use their decimal text; a
		// quotient above 15 falls to the else branch as multi-digit text.
		if (temp >= 10 && temp <= 15) {
			htmlString1 = arr[temp - 10]; 
		} else {
			htmlString1 = String.valueOf(temp); 
		}
		
		temp = red % 16;
		if (temp >= 10 && temp <= 15) {
			htmlString1 += arr[temp - 10]; 
		} else {
			htmlString1 += String.valueOf(temp); 
		}
		
		temp = green / 16;
		if (temp >= 10 && temp <= 15) {
			htmlString2 = arr[temp - 10]; 
		} else {
			htmlString2 = String.valueOf(temp); 
		}
		
		temp = green % 16;
		if (temp >= 10 && temp <= 15) {
			htmlString2 += arr[temp - 10]; 
		} else {
			htmlString2 += String.valueOf(temp); 
		}
		
		temp = blue / 16;
		if (temp >= 10 && temp <= 15) {
			htmlString3 = arr[temp - 10]; 
		} else {
			htmlString3 = String.valueOf(temp); 
		}
		
		temp = blue % 16;
		if (temp >= 10 && temp <= 15) {
			htmlString3 += arr[temp - 10]; 
		} else {
			htmlString3 += String.valueOf(temp); 
		}
		
		return "#" +htmlString1 + htmlString2 + htmlString3;
	}
	
}
