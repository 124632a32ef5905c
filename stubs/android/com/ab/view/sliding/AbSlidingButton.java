// Stands in for the AndBase library: an on/off slide switch drawn from five images.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox: a tap toggles it. The track (bottom) is cut to the mask's shape and slides with
 * the thumb, which sits left when unchecked and right when checked; the frame lies on top.
 */
public class AbSlidingButton extends CheckBox {

	private Drawable bottom, frame, mask, unpressed, pressed;
	private final Paint maskPaint = new Paint();

	public AbSlidingButton(Context context) {
		this(context, null);
	}

	public AbSlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public void setImageResource(int bottomRes, int frameRes, int maskRes, int unpressedRes,
			int pressedRes) {
		Context c = getContext();
		bottom = c.getDrawable(bottomRes);
		frame = c.getDrawable(frameRes);
		mask = c.getDrawable(maskRes);
		unpressed = c.getDrawable(unpressedRes);
		pressed = c.getDrawable(pressedRes);
		requestLayout();
		invalidate();
	}

	/** The mask's size, when it has one. */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (mask == null || mask.getIntrinsicWidth() <= 0 || mask.getIntrinsicHeight() <= 0)
			super.onMeasure(widthSpec, heightSpec);
		else setMeasuredDimension(resolveSize(mask.getIntrinsicWidth(), widthSpec),
				resolveSize(mask.getIntrinsicHeight(), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mask == null) {
			super.onDraw(canvas);
			return;
		}
		int w = getWidth(), h = getHeight();
		Drawable thumb = isPressed() ? pressed : unpressed;
		int tw = thumb.getIntrinsicWidth() > 0 ? Math.min(thumb.getIntrinsicWidth(), w) : h;
		int x = isChecked() ? w - tw : 0;
		int bw = bottom.getIntrinsicWidth() > 0 ? bottom.getIntrinsicWidth() : 2 * w - tw;
		int saved = canvas.saveLayer(0, 0, w, h, null);
		bottom.setBounds(x + tw / 2 - bw / 2, 0, x + tw / 2 - bw / 2 + bw, h);
		bottom.draw(canvas);
		canvas.saveLayer(0, 0, w, h, maskPaint);
		mask.setBounds(0, 0, w, h);
		mask.draw(canvas);
		canvas.restoreToCount(saved);
		frame.setBounds(0, 0, w, h);
		frame.draw(canvas);
		thumb.setBounds(x, 0, x + tw, h);
		thumb.draw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
