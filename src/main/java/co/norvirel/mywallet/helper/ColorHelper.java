package co.norvirel.mywallet.helper;

import android.graphics.Color;

import co.norvirel.mywallet.Util.StringUtil;

/**
 * Turns pass.json colours into colour ints.
 */
public class ColorHelper {

    /**
     * Takes "rgb(r, g, b)" or "#rrggbb". Null or unparsable text gives black, the colour of
     * Constant.DEFAULT_COLOR.
     */
    public static int stringToRGB(String color) {
        return new StringUtil(color).parseColor(Color.BLACK);
    }
}
