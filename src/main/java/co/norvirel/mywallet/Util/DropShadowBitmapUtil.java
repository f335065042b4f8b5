/*
 * Draws a blurred, faint black silhouette of a bitmap and paints the bitmap on top of it, on a
 * larger transparent canvas. A null input gives null, and any exception while drawing hands the
 * input back unchanged.
 */
package co.norvirel.mywallet.Util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * โค้ดนี้ ทำให้รูป มีเงา ครับ
 * */
public class DropShadowBitmapUtil {


    public static Bitmap dropShadow(Bitmap original) {

        if(original== null){
            return null;
        }else{
            try {
                // Width and height grow by 20 pixels to make room for the 10 pixel outer blur.
                Bitmap b = Bitmap.createBitmap(original.getWidth() + 20, original.getHeight() + 20, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint paint = new Paint();
                paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));

                int[] offsetXY = new int[2];
                Bitmap shadow = original.extractAlpha(paint, offsetXY);
                Paint shadowPaint = new Paint();
                // Alpha 0x44 is 68 of 255, so the shadow is black at roughly 27 percent opacity.
                shadowPaint.setColor(0x44000000);
                canvas.drawBitmap(shadow, 0, 0, shadowPaint);
                // The temporary mask is recycled once it is drawn, and the returned bitmap b
                // belongs to the caller.
                shadow.recycle();

                // Drawing at (10,10) centres the original in the 20-pixel margin, so a 100x50
                // image ends up in a 120x70 bitmap.
                canvas.drawBitmap(original, 10, 10, null);
                return b;

            }catch (Exception e){
                return original;
            }

        }
    }
}
