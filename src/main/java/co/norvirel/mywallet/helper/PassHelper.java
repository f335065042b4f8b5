/*
 * Static lookups that turn pass text into Android display values. Alignment names become Gravity
 * flags or small integer codes, transit-type strings become boarding-pass icon resources, and a
 * barcode format name plus a message becomes a ZXing BitMatrix sized from dimension resources. The
 * localisation pair works in order: getLocalizeFile picks a .lproj folder under a pass directory,
 * and the path it returns is the folder getLocalizeString reads pass.strings from. No method keeps
 * state; TAG is the only shared value, used as the log tag.
 */
package co.norvirel.mywallet.helper;

import android.content.Context;
import android.view.Gravity;

import co.norvirel.mywallet.DataDef.TextAlignment;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class PassHelper {
    private static final String TAG = PassHelper.class.getCanonicalName();

    public PassHelper() {
    }

    public void read(String file) {

    }

    /**
     * Finds the alignment by substring search, so "PKTextAlignmentLeft" and "Left" both give
     * Gravity.LEFT and "PKTextAlignmentCenter" gives Gravity.CENTER. Any name without either word,
     * "PKTextAlignmentRight" included, falls through to Gravity.RIGHT, and an empty name counts as
     * Left. Left is tested first, so a name holding both words gives LEFT, and a null name throws
     * on isEmpty.
     */
    public static int getTextAlignment(String alignmentName) {
        int ret = Gravity.RIGHT;

        MyLog.w(TAG, "alignment : " + alignmentName);

        alignmentName = alignmentName.isEmpty()?"Left":alignmentName;

        if (alignmentName.indexOf("Left") != -1) {
            ret = Gravity.LEFT;
        } else if (alignmentName.indexOf("Center") != -1) {
            ret = Gravity.CENTER;
        }

        return ret;
    }

    /**
     * Uses the same substring tests and the same empty-means-Left rule as getTextAlignment, but
     * returns bare codes: 2 for Left, 4 for Center and 3 otherwise, so "PKTextAlignmentRight"
     * gives 3.
     */
    public static int getTextAlignmentNew(String alignmentName) {
        int ret = 3;

        MyLog.w(TAG, "alignment : " + alignmentName);

        alignmentName = alignmentName.isEmpty()?"Left":alignmentName;

        if (alignmentName.indexOf("Left") != -1) {
            ret = 2;
        } else if (alignmentName.indexOf("Center") != -1) {
            ret = 4;
        }

        return ret;
    }

    /**
     * Compares the enum by identity, so PKTextAlignmentCenter gives CENTER and
     * PKTextAlignmentRight gives RIGHT; every other constant, or null, gives LEFT.
     */
    public static int getTextAlignment2(TextAlignment aligment) {
        int ret = Gravity.LEFT;
        if (aligment == TextAlignment.PKTextAlignmentCenter) {
            ret = Gravity.CENTER;
        } else if (aligment == TextAlignment.PKTextAlignmentRight) {
            ret = Gravity.RIGHT;
        }
        return ret;
    }

    /**
     * Matches the whole string case-sensitively, so "PKTransitTypeBus" gives the bus icon while
     * "pktransittypebus" or any unknown value gets the plane icon. A null string throws on equals.
     */
    public static int getTransitTypeImage(String transitType) {
        int ret = R.mipmap.ic_boarding_pass_plane;

        if (transitType.equals("PKTransitTypeBus")) {
            ret = R.mipmap.ic_boarding_pass_bus;
        } else if (transitType.equals("PKTransitTypeTrain")) {
            ret = R.mipmap.ic_boarding_pass_train;
        } else if (transitType.equals("PKTransitTypeGeneric")) {
            ret = R.mipmap.ic_boarding_pass_generic;
        } else if (transitType.equals("PKTransitTypeBoat")) {
            ret = R.mipmap.ic_boarding_pass_boat;
        } else {
            ret = R.mipmap.ic_boarding_pass_plane;
        }
        return ret;
    }

    /**
     * Picks the ZXing format and the target width and height from dimension resources for each
     * pass format: QR and Aztec share the qrcode dimensions, while PDF417 and Code 128 each use
     * their own barcode pair. An unrecognised format skips encoding and returns null, as does any
     * exception from the encoder, so callers must handle null.
     */
    public static BitMatrix getBarcodeFormat(Context context, String format, String message) {
        BitMatrix ret = null;
        BarcodeFormat bf = null;
        int smallSize = 100;
        int largeSize = 100;
        if (format.equals("PKBarcodeFormatQR")) {
            smallSize = context.getResources().getDimensionPixelSize(R.dimen.item_pass_qrcode_width);
            largeSize = context.getResources().getDimensionPixelSize(R.dimen.item_pass_qrcode_height);
            bf = BarcodeFormat.QR_CODE;
        } else if (format.equals("PKBarcodeFormatAztec")) {
            smallSize = context.getResources().getDimensionPixelSize(R.dimen.item_pass_qrcode_width);
            largeSize = context.getResources().getDimensionPixelSize(R.dimen.item_pass_qrcode_height);
            bf = BarcodeFormat.AZTEC;
        } else if (format.equals("PKBarcodeFormatPDF417")) {
            smallSize = context.getResources().getDimensionPixelSize(R.dimen.item_pass_barcode_width);
            largeSize = context.getResources().getDimensionPixelSize(R.dimen.item_pass_barcode_height);
            bf = BarcodeFormat.PDF_417;
        }
        else if (format.equals("PKBarcodeFormatCode128")) {
            smallSize = context.getResources().getDimensionPixelSize(R.dimen.item_pass_barcode_width2);
            largeSize = context.getResources().getDimensionPixelSize(R.dimen.item_pass_barcode_height2);
            bf = BarcodeFormat.CODE_128;
        }

        if ( bf != null ) {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, Integer.valueOf(0));

            if (format.equals("PKBarcodeFormatAztec")) {
                // Asks the encoder for a fixed layer count of 5 instead of one chosen from the
                // message length.
                int layers = 5;
                hints.put(EncodeHintType.AZTEC_LAYERS, layers);
            }
            BarcodeEncoder be = new BarcodeEncoder();
            try {
                ret = be.encode(message, bf, smallSize, largeSize, hints);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * When the directory holds entries ending in .lproj, returns one of their absolute paths with
     * "/" appended; otherwise, including when the path can't be listed, returns the input
     * unchanged with no slash added. With the device language "en", "en.lproj" wins if present;
     * failing a match, the first entry in listFiles order is used, and that order is not
     * guaranteed.
     */
    public static String getLocalizeFile(String path) {
//        Call getDefault and then either getLanguage() or toString() to get a two letter ISO language code such as "en".
        File dir = new File(path);
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".lproj");
            }
        });
        if (files == null || files.length == 0) {
            return path;
        }

        boolean match = false;
        path = "";

        String language = Locale.getDefault().getLanguage() + ".lproj";
        for (int i = 0 ; i < files.length ; i++) {
            if (files[i].getName().equals(language)) {
                path = files[i].getAbsolutePath() + "/";
                match = true;
                break;
            }
        }
        if (match == false) {
            path = files[0].getAbsolutePath() + "/";
        }
        return path;
    }

    /**
     * Reads the whole pass.strings file in the folder into one string and returns the quoted value
     * that follows key. Returns key itself when the key isn't found or any exception occurs, such
     * as a missing file.
     */
    public static String getLocalizeString(String languageFolder, String key) {
        try {

            //read file stream
            File file = new File(languageFolder, "pass.strings");
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }

            reader.close();
            inputStream.close();

            line = builder.toString();

            // Example: in the text "title" = "Boarding"; the key is found at 0 and the next quote
            // after it is at 10, so start becomes 11. The closing quote is at 19, and
            // substring(11, 19) returns Boarding.
            String quotedKey = "\"" + key + "\"";
            int start = line.indexOf(quotedKey);
            if (start == -1) {
                return key;
            }
            // the value is the next quoted string after the key
            start = line.indexOf("\"", start + quotedKey.length());
                start++;

            int end = line.indexOf("\"", start);
            line = line.substring(start, end);

            return line;
        } catch (Exception e) {
        }

        return key;

    }
}
