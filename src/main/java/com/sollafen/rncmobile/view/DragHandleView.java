package com.sollafen.rncmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sollafen.rncmobile.R;

/**
 * DragHandleView display the index text in its bottom right corner
 *
 */
public class DragHandleView extends ImageView{

    private Paint paint = new Paint();
    private final float padding;
    private final Rect textBounds;
    private String index;

    public DragHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimension(R.dimen.text_size_drag_handle_text));

        padding = getResources().getDimension(R.dimen.padding_drag_handle_text);
        textBounds = new Rect();
    }

    /**
     * Measure the index text to align the index
     *
     * @return the horizontal size of the text shown with the font used by the view
     */
    private int measureIndexWidth(String text) {
        // One Rect is reused for every measurement, so drawing allocates nothing. left plus width
        // is the text's right edge measured from the draw origin.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.left + textBounds.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (index != null) {
            // The text's right edge ends padding pixels from the view's right side. Its baseline
            // sits padding pixels above the bottom, so descenders can reach into that padding. A
            // null index draws only the image.
            canvas.drawText(index, getWidth() - measureIndexWidth(index) - padding, getHeight() - padding, paint);
        }
    }

    public void setIndexColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIndex(String index) {
        this.index = index;
        invalidate();
    }
}
