package com.dratanix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The index letters A-Z and "#" of the brand list, drawn top to bottom in equal slots.
 */
public class LetterFilterListView extends View {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterFilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float slot = (float) getHeight() / LETTERS.length();
		paint.setTextSize(Math.min(slot * 0.8f, getWidth()));
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, slot * (i + 0.8f), paint);
		}
	}

}
