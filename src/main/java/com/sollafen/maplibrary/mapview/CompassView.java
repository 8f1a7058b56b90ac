/*
 * Image button that draws its image turned about its center by the angle last given to setRotate,
 * which invalidates the view only when that angle changes.
 */
package com.sollafen.maplibrary.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CompassView extends ImageButton {
	
	private float rotation;

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
		canvas.restore();
	}	
	
	public void setRotate(float angle) {
		if (rotation != angle) {
			rotation = angle;
			invalidate();
		}
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
