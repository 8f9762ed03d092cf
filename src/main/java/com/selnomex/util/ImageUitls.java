/*
 * Makes a grey-scale copy of a bitmap by drawing it through a zero-saturation colour matrix onto a
 * new ARGB_8888 bitmap of the same size, leaving the source unchanged.
 */
package com.selnomex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImageUitls {

    /** a grey-scale copy of the bitmap */
    public static Bitmap getGrayBitmap(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
