/*
 * Returns a negative vertical overlap equal to the decoded height of the launcher icon.
 */
package co.norvirel.mywallet.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.norvirel.mywallet.R;

public class OverlapDensity {

    public int getOverlap(Context context) {
        Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // The decoded height already reflects the device's density scaling, so a 144-pixel icon
        // gives -144.
        int bitmapheight = bMap.getHeight();

        // Every screen density overlaps by the launcher icon height
        int overlap = -bitmapheight;

        return overlap;
    }
}
