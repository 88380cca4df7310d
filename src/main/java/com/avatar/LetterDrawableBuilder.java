package com.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * A letter avatar: the text, white and centred, on a square (build) or round (buildRound) tile of
 * one colour. width and height give the drawable's size in pixels.
 */
public class LetterDrawableBuilder extends ShapeDrawable {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";
	private int width = -1;
	private int height = -1;

	public static LetterDrawableBuilder builder() {
		return new LetterDrawableBuilder();
	}

	public LetterDrawableBuilder withDefaults() {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		return this;
	}

	public LetterDrawableBuilder width(int width) {
		this.width = width;
		return this;
	}

	public LetterDrawableBuilder height(int height) {
		this.height = height;
		return this;
	}

	public LetterDrawableBuilder withShape() {
		return this;
	}

	public LetterDrawableBuilder build(String text, int color) {
		return tile(text, color, new RectShape());
	}

	public LetterDrawableBuilder buildRound(String text, int color) {
		return tile(text, color, new OvalShape());
	}

	private LetterDrawableBuilder tile(String text, int color, Shape shape) {
		this.text = text.toUpperCase();
		setShape(shape);
		getPaint().setColor(color);
		setIntrinsicWidth(width);
		setIntrinsicHeight(height);
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();
		textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
		float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
	}
}
