package co.norvirel.mywallet.Util;

import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String Util class
 * Used to parse color rgb value
 */
public class StringUtil {
    public final String str;

    /**
     *
     * Constructor string
     * keep string parameter
     *
     * @param str
     */
    public StringUtil(String str){
        this.str = str;
    }

    /**
     *
     * Parse color in "rgb(r, g, b)" or "#" form from the text value.
     * If text is null or cannot be parsed, return defaultColor
     *
     * @param defaultColor defaultColor
     * @return parsed color, or defaultColor
     */
    public int parseColor(int defaultColor) {
        if (str == null){
            return defaultColor;
        }

        if (str.startsWith("rgb")) {
            return parseColorRGBStyle(str, defaultColor);
        }

        if (str!=null && str.startsWith("#")) {
            try {
                return Color.parseColor(str);
            }catch (Exception e){
                //do nothing
            }
        }

        return defaultColor;
    }

    /**
     *
     * Parse color RGB style in text
     *
     * @param text text rgb color
     * @param defaultColor
     * @return parsed opaque color, or defaultColor if text does not match
     */
    private static int parseColorRGBStyle(String text, int defaultColor){
        Pattern pattern = Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
            int rgb = 0xff000000 |
                    (Integer.valueOf(matcher.group(1)) << 16) |
                    (Integer.valueOf(matcher.group(2)) << 8) |
                    (Integer.valueOf(matcher.group(3)));
            return  rgb;
        }
        return  defaultColor;
    }
}
