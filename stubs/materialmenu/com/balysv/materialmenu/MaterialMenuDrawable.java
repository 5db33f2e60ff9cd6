/*
 * Stand-in for the material-menu library's drawable, which no registry here serves; written from
 * MainActivity's calls only. Three bars at offset 0 turn into a left arrow at 1 and back at 2.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

	public enum Stroke {
		THIN(2);

		final int dip;

		Stroke(int dip) {
			this.dip = dip;
		}
	}

	public enum AnimationState {
		BURGER_ARROW
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private float offset;

	public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
		float density = context.getResources().getDisplayMetrics().density;
		size = Math.round(24 * density);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke.dip * density);
		paint.setStrokeCap(Paint.Cap.SQUARE);
	}

	/**
	 * The state argument is ignored in this stub, which only morphs three bars into an arrow; the
	 * library's drawable uses the state to choose which pair of icons the offset moves between.
	 */
	public void setTransformationOffset(AnimationState state, float offset) {
		this.offset = offset;
		invalidateSelf();
	}

	public float getTransformationOffset() {
		return offset;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float left = b.left + b.width() / 6f, right = b.right - b.width() / 6f;
		float mid = b.exactCenterY(), gap = b.height() / 4f, half = (right - left) / 2f;
		// 0 and 2 are the three bars, 1 the arrow
		float p = offset <= 1 ? offset : 2 - offset;
		canvas.drawLine(left, mid, right, mid, paint);
		for (int side = -1; side <= 1; side += 2) {
			float y = mid + side * gap;
			canvas.drawLine(left, y + (mid - y) * p, right + (left + half - right) * p,
					y + (mid + side * half - y) * p, paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
