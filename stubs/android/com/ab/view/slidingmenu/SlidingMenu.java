// Stands in for the AndBase library: a menu that slides in from the right, behind the content.
package com.ab.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps the activity's content. The menu lies behind it; showMenu slides the content left until
 * only the behind offset of it stays in view. Only the right-hand menu without swipe gestures
 * is provided, so setMode and setTouchModeAbove change nothing.
 */
public class SlidingMenu extends FrameLayout {

	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private View content;
	private Drawable shadow;
	private int shadowWidth, offset;
	private float fade;
	private boolean showing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadow = getContext().getDrawable(res);
	}

	/** How much of the content stays in view while the menu shows. */
	public void setBehindOffsetRes(int res) {
		offset = getResources().getDimensionPixelSize(res);
		((LayoutParams) behind.getLayoutParams()).leftMargin = offset;
		behind.requestLayout();
	}

	/** A closed menu is dimmed by this much (0 to 1), brightening as it opens. */
	public void setFadeDegree(float degree) {
		fade = degree;
	}

	/** Moves the activity's content into this view; a menu attached earlier is taken out. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is not read, so every value wraps the content view, while SlidingMenu also
		// offers SLIDING_WINDOW, which wraps the whole window, and rejects other values.
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		View c = root.getChildAt(0);
		root.removeView(c);
		if (c instanceof SlidingMenu) {
			SlidingMenu old = (SlidingMenu) c;
			c = old.content;
			old.removeView(c);
			c.animate().cancel();
			c.setTranslationX(0);
		}
		content = c;
		addView(c, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void showMenu() {
		show(true);
	}

	public void showContent() {
		show(false);
	}

	private void show(boolean s) {
		showing = s;
		if (s) behind.setVisibility(VISIBLE);
		// Before the first layout onSizeChanged puts the content in place.
		if (content == null || getWidth() == 0) return;
		content.animate().translationX(s ? offset - getWidth() : 0).setUpdateListener(a -> slid())
				.withEndAction(() -> behind.setVisibility(showing ? VISIBLE : INVISIBLE));
	}

	private void slid() {
		float open = -content.getTranslationX() / Math.max(1, getWidth() - offset);
		// Fades by lowering the menu's alpha, so whatever lies behind this view shows through,
		// while SlidingMenu paints translucent black over the menu.
		behind.setAlpha(1 - fade * (1 - open));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (content == null) return;
		content.animate().cancel();
		content.setTranslationX(showing ? offset - w : 0);
		behind.setVisibility(showing ? VISIBLE : INVISIBLE);
		slid();
	}

	/** Draws the shadow along the content's right edge. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow == null || content == null || behind.getVisibility() != VISIBLE) return;
		int x = content.getRight() + (int) content.getTranslationX();
		shadow.setBounds(x, 0, x + shadowWidth, getHeight());
		shadow.draw(canvas);
	}
}
