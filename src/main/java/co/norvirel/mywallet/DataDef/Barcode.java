/*
 * Stores a barcode's ZXing format and message, plus alt text and message encoding that start as
 * empty strings. getBitmap renders the barcode through BarcodeUtil, returns null when there is no
 * message and draws a QR code when no format was given. getFormatFromString maps a format name to
 * one of five ZXing formats.
 */
package co.norvirel.mywallet.DataDef;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import co.norvirel.mywallet.Util.BarcodeUtil;
import co.norvirel.mywallet.Util.MyLog;

import com.google.zxing.BarcodeFormat;

import java.io.Serializable;
import java.util.Locale;

public class Barcode implements Serializable {
	private final BarcodeFormat barcodeFormat;
	private final String message;
	private String altText = "";
	private String messageEncoding = "";

	public Barcode(BarcodeFormat barcodeFormat, String message) {
		this.barcodeFormat = barcodeFormat;
		this.message = message;
	}


	public void setAltText(String altText) {
		this.altText = altText;
	}

	public String getAltText() {
		return altText;
	}

	public void setMessageEncoding(String messageEncoding) {
		this.messageEncoding = messageEncoding;
	}

	public String getMessageEncoding() {
		return messageEncoding;
	}


	public BitmapDrawable getBitmap(
			Resources res) {
		// With nothing to encode, no drawable is made, so callers must handle a null result.
		if (this.message == null){
			MyLog.w("Barcode", "[getBitmap]: No Barcode message.");
			return null;
		}

		if (barcodeFormat == null) {
			MyLog.w("Barcode", "[getBitmap]: Barcode format is null - fallback to QR");
			// A null format still produces an image, drawn as QR, rather than failing.
			return BarcodeUtil.generateBitmapDrawable(res, this.message, BarcodeFormat.QR_CODE);
		}

		return BarcodeUtil.generateBitmapDrawable(res, this.message, barcodeFormat);


	}


	/**
	 * Checks run in order and the first match wins: "PKBarcodeFormatPDF417" gives PDF_417, and
	 * "Code128" gives CODE_128 before the "39" test is tried. The "417" test is the only one made
	 * before upper-casing. A null argument throws NullPointerException.
	 */
	public static BarcodeFormat getFormatFromString(String format) {
        // Anything not recognised falls back to QR
        if (format.contains("417"))
            return BarcodeFormat.PDF_417;
        else if (format.toUpperCase(Locale.ENGLISH).contains("AZTEC"))
            return BarcodeFormat.AZTEC;
        else if (format.toUpperCase(Locale.ENGLISH).contains("128"))
            return BarcodeFormat.CODE_128;
        else if (format.toUpperCase(Locale.ENGLISH).contains("39"))
            return BarcodeFormat.CODE_39;
        else
            return BarcodeFormat.QR_CODE;

	}

}
