package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import app.render.PathBuffer;

class DecodedBitmap implements PathBuffer {

    final Bitmap bitmap;

    DecodedBitmap(InputStream in) {
        this.bitmap = BitmapFactory.decodeStream(in);
    }

    @Override
    public int[] getPixels() {
        // Stride is getWidth(), so rows are packed end to end: a 4-by-3 bitmap fills 12 ints, and row
        // r starts at index r*4.
        int[] arr = new int[getWidth() * getHeight()];
        bitmap.getPixels(arr, 0, getWidth(), 0, 0, getWidth(), getHeight());
        return arr;
    }

    @Override
    public void clear() {
        bitmap.recycle();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

}
