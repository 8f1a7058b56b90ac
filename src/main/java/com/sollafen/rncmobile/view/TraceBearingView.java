/*
 * Draws a small arrowhead showing a bearing: setAngle stores the angle and requests a redraw, and
 * onDraw rebuilds the shape from the view's height, centers it and rotates it.
 */
package com.sollafen.rncmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * TraceBearingView display the a little triangle image which show the angle directon of the bearing
 *
 */
public class TraceBearingView extends View{

    /**
     * Rotation in degrees, clockwise on screen; 0 leaves the tip pointing up.
     */
    private float angle = 0;
    private final Matrix matrix = new Matrix();
    private Path path = new Path();
    private Paint fillPaint = new Paint();
    private Paint strokePaint;

    public TraceBearingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint.setColor(Color.RED);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw because transform changes the path in place, so rotations would
        // otherwise pile up.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getHeight() * 0.3f, getHeight() * 0.2f);
        path.lineTo(0, getHeight() * -0.4f);
        path.lineTo(getHeight() * -0.3f, getHeight() * 0.2f);
        path.close();

        matrix.reset();
        // Centering comes first and the rotation pivots on that same center; in a 100x100 view at
        // angle 90 the tip (0,-40) moves to (50,10), then to (90,50), pointing right.
        matrix.postTranslate(getWidth() / 2, getHeight() / 2);
        matrix.postRotate(angle, getWidth() / 2, getHeight() / 2);

        path.transform(matrix);

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }
}
