/*
 * ImageView that clips its drawing to a rounded rectangle. The corner radius is set in pixels
 * through setRectRadius.
 */
package com.cyvero.xzg.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆角图片 */
public class RoundImageView extends ImageView {

	/**
	 * Starts at 0, which draws square corners until setRectRadius is called.
	 */
	private int radius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRectRadius(int px) {
		radius = px;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path and rect are reused and rebuilt on every draw, so they follow size changes
		// without allocating new objects while drawing.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
