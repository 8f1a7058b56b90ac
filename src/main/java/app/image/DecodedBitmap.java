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
    public int[] getData() {
        // Stride is size(), so rows are packed end to end: a 4-by-3 bitmap fills 12 ints, and row
        // r starts at index r*4.
        int[] arr = new int[size() * getColor()];
        bitmap.getPixels(arr, 0, size(), 0, 0, size(), getColor());
        return arr;
    }

    @Override
    public void clear() {
        bitmap.recycle();
    }

    @Override
    public int size() {
        return bitmap.getWidth();
    }

    @Override
    public int getColor() {
        return bitmap.getHeight();
    }

}
