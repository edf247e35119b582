/*
 * Builds a popup whose palette row is filled in code with one swatch per COLORS entry. Tapping a
 * swatch stores its colour and paints the preview. The host reads the choice with getColor when
 * its own click listener fires.
 */
package com.calnorio.pen.color;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calnorio.pen.R;
import com.calnorio.pen.new_code.IPenConfig;

/**
 * 选择颜色: a row of swatches with a preview. "submit" and "btn_change_pen" go to the listener
 * given by the host.
 */
public class SelectColorPopup extends PopupWindow {

	/**
	 * The order here is the left-to-right swatch order, and entry 0 is also the starting colour.
	 */
	private static final int[] COLORS = {
			IPenConfig.PEN_COLOUR, 0xFF000000, 0xFFF44336, 0xFFFF9800,
			0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9E9E9E
	};

	private final View mPreview;

	private int mColor = COLORS[0];

	public SelectColorPopup(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_color, null);
		LinearLayout palette = view.findViewById(R.id.ll_palette);
		mPreview = view.findViewById(R.id.v_color_preview);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp and converted to pixels: at density 2, swatches are 64 px tall
		// with 8 px margins.
		int size = (int) (32 * density);
		int margin = (int) (4 * density);
		for (final int color : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(v -> setColor(color));
			// A width of 0 with weight 1 splits the row evenly among the eight swatches.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1f);
			params.setMargins(margin, margin, margin, margin);
			palette.addView(swatch, params);
		}
		view.findViewById(R.id.submit).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_change_pen).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// This runs after the preview view is found, so the preview shows the default colour on
		// first display.
		setColor(mColor);
	}

	public void setColor(int color) {
		mColor = color;
		mPreview.setBackgroundColor(color);
	}

	public int getColor() {
		return mColor;
	}
}
