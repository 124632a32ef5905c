package com.dratanix.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Image code for the login screen: each getBitmap draws a new random code of four lower-case
 * letters and digits, which getCode then returns.
 */
public class Code {
	private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyz";
	private static final int WIDTH = 160, HEIGHT = 60;
	private static Code code;
	private final Random random = new Random();
	private String text = "";

	public static Code getInstance() {
		if (code == null)
			code = new Code();
		return code;
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(40);
		paint.setStrokeWidth(2);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			char c = CHARS.charAt(random.nextInt(CHARS.length()));
			sb.append(c);
			paint.setColor(randomColor());
			paint.setTextSkewX(random.nextFloat() - 0.5f);
			canvas.drawText(String.valueOf(c), 10 + i * 36 + random.nextInt(8), 40 + random.nextInt(15), paint);
		}
		// Noise lines across the text.
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		text = sb.toString();
		return bitmap;
	}

	public String getCode() {
		return text;
	}

	private int randomColor() {
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
