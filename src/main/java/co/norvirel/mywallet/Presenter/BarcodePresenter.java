/*
 * Turns a pass's barcode JSON into a rendered bitmap and reports the outcome through a callback.
 * onBarcode accepts either one barcode object or an array of them, picks one barcode and hands it
 * to onBarcodeParse. onBarcodeParse maps the format name to a ZXing format, sizes the image from
 * dimension resources, encodes it and paints each module black or white. Voided or expired passes
 * get a faded copy and a different colour resource. Each path through onBarcode ends in the
 * success or fail callback, called synchronously on the caller's thread, while observBitmap and
 * writeBitmap can save a bitmap as a PNG on a background thread.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.PassBarcodeModel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BarcodePresenter {

    private static final String TAG = BarcodePresenter.class.getName();

    /**
     * The four format names accepted in a barcode's format field; getBarcodeType maps each to a
     * ZXing format, and any other string leads to the fail callback.
     */
    public static final String BARCODE_AZTEC = "PKBarcodeFormatAztec";
    public static final String BARCODE_PDF417 = "PKBarcodeFormatPDF417";
    public static final String BARCODE_QRCODE = "PKBarcodeFormatQR";
    public static final String BARCODE_CODE128 = "PKBarcodeFormatCode128";

    private SharedPreferences sp;

    private BarcodePresenterCallback barcodePresenterCallback;

    /**
     * colorID in the success call is a colour resource id: black for a live pass, actionbar_water
     * for a voided or expired one.
     */
    public interface BarcodePresenterCallback {
        void onBarcodePresenterSuccess(PassBarcodeModel barcodeModel,Bitmap bitmap,Integer colorID);

        void oonBarcodePresenterFail();
    }

    public BarcodePresenter(BarcodePresenterCallback barcodePresenterCallback) {
        this.barcodePresenterCallback = barcodePresenterCallback;
    }

    /**
     * barcode must be JSON text. JSONTokener reads only its first value to choose between object
     * and array, and Gson then parses the whole string. path_file is passed along unchanged, while
     * voided and expirationDate_str decide the fading in onBarcodeParse.
     */
    public void onBarcode(Context context,String barcode,String path_file,boolean voided,String expirationDate_str) {
        Log.w(TAG, "BarcodeFields : " + barcode);
        if (barcode != null) {
            try {
                Object json = new JSONTokener(barcode).nextValue();
                if (json instanceof JSONObject) {
                    PassBarcodeModel barcodeModel = new Gson().fromJson(barcode, PassBarcodeModel.class);
                    // Only the object case replaces a missing altText with an empty string; the
                    // array case keeps whatever Gson produced.
                    if (barcodeModel.getAltText() == null) {
                        barcodeModel.setAltText("");
                    }
                    onBarcodeParse(context,barcode, path_file, barcodeModel,voided,expirationDate_str);
                } else if (json instanceof JSONArray) {
                    List<PassBarcodeModel> barcodeModels = new Gson().fromJson(barcode, new TypeToken<List<PassBarcodeModel>>() {
                    }.getType());
                    // Only the first barcode of an array is rendered. An empty array throws from
                    // get(0), which the catch below reports as a failure.
                    onBarcodeParse(context,barcode, path_file, barcodeModels.get(0),voided,expirationDate_str);
                } else {
                    // A top-level JSON string, number, boolean or null is not a barcode.
                    MyLog.w(TAG, "json not check");
                    barcodePresenterCallback.oonBarcodePresenterFail();
                }
            } catch (JSONException | JsonParseException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                MyLog.w(TAG,"json : "+e.getMessage());
                barcodePresenterCallback.oonBarcodePresenterFail();
            }
        } else {
            MyLog.w(TAG,"barcode = null");
            barcodePresenterCallback.oonBarcodePresenterFail();
        }
    }

    /**
     * Renders from barcodeModel's format and message, and voided and expirationDate_str choose
     * between the plain and the faded result. expirationDate_str must be non-null when voided is
     * false, because equals is called on it; an empty string skips the expiry check.
     */
    private void onBarcodeParse(Context context,String barcode, String path_file,PassBarcodeModel barcodeModel,boolean voided,String expirationDate_str){
        BarcodeFormat barcodeFormat = getBarcodeType(barcodeModel.getFormat());
        if (barcodeFormat != null) {
            // This runs only after getBarcodeType returned non-null, so the format is one of the
            // four constants and the switch in getWidthHeight never gets null.
            WidthHeight widthHeight = getWidthHeight(context,barcodeModel.getFormat());
            Map<EncodeHintType, Object> encodeHints = new EnumMap<>(EncodeHintType.class);
            // A margin of 0 asks the encoder for no quiet zone, so the bitmap holds the symbol
            // alone.
            encodeHints.put(EncodeHintType.MARGIN, 0);
            if (barcodeModel.getFormat().equals(BarcodePresenter.BARCODE_AZTEC)) {
                // Aztec is fixed at 5 layers instead of letting the encoder choose the size.
                encodeHints.put(EncodeHintType.AZTEC_LAYERS, 5);
            }
            try {

                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                // The encoder scales the symbol to the requested width and height. Any failure
                // here, such as a message the format cannot encode, reaches the catch below and
                // reports failure.
                BitMatrix bitMatrix = barcodeEncoder.encode(barcodeModel.getMessage(), barcodeFormat, widthHeight.getWidth(), widthHeight.getHeight(), encodeHints);
                Integer colorID = android.R.color.black;
                if (bitMatrix != null) {
                    int w = bitMatrix.getWidth();
                    int h = bitMatrix.getHeight();
                    // RGB_565 has no alpha channel, which is enough for a plain black-and-white
                    // image.
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    for (int x = 0; x < w; x++) {
                        for (int y = 0; y < h; y++) {
                            bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }

                    // A voided pass is faded whatever its expiration date.
                    if (voided) {
                        bitmap = setColorVoidPass(bitmap);
                        colorID = R.color.actionbar_water;
                    } else {
                        if (!expirationDate_str.equals("")) {
                            try {
                                // The Z pattern expects an offset written like "+0700", so a Z
                                // suffix and an offset written as "+07:00" are first brought to
                                // that form. A string that does not parse leaves the bitmap and
                                // colour unchanged.
                                Date expirationDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(expirationDate_str.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                                // An expiry instant already in the past fades the barcode exactly
                                // as voided does.
                                if (System.currentTimeMillis() > expirationDate.getTime()) {
                                    bitmap = setColorVoidPass(bitmap);
                                    colorID = R.color.actionbar_water;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    barcodePresenterCallback.onBarcodePresenterSuccess(barcodeModel,bitmap,colorID);

                } else {
                    MyLog.w(TAG,"barcode = Matrix");
                    barcodePresenterCallback.oonBarcodePresenterFail();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.w(TAG,"barcode = Encoder");
                barcodePresenterCallback.oonBarcodePresenterFail();
            }
        } else {
            MyLog.w(TAG,"barcode = format");
            barcodePresenterCallback.oonBarcodePresenterFail();
        }
    }

    /**
     * Writes bmp under path_file on an IO thread and handles the result on the Android main
     * thread. An empty result from a failed write, and any error passed to onError, both end in
     * the fail callback. A non-empty result leads to the barcode JSON being parsed as a single
     * object and given the file name as its barcode path.
     */
    private void observBitmap(final String barcode,final Bitmap bmp,final String path_file){
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return writeBitmap(bmp, path_file);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        if (!value.equals("")){
                            String fileName = writeBitmap(bmp, path_file);
                            PassBarcodeModel barcodeModel_last = new Gson().fromJson(barcode, PassBarcodeModel.class);
                            barcodeModel_last.setBarcodePath(fileName);
                            String json_barcode = new Gson().toJson(barcodeModel_last);
                        }else {
                            barcodePresenterCallback.oonBarcodePresenterFail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        barcodePresenterCallback.oonBarcodePresenterFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns null for any string outside the four constants, and for null.
     */
    private BarcodeFormat getBarcodeType(String types) {
        BarcodeFormat barcodeFormat = null;
        if (types == null) {
            return null;
        }

        switch (types) {
            case BARCODE_QRCODE:
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
            case BARCODE_AZTEC:
                barcodeFormat = BarcodeFormat.AZTEC;
                break;
            case BARCODE_PDF417:
                barcodeFormat = BarcodeFormat.PDF_417;
                break;
            case BARCODE_CODE128:
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            default:
                barcodeFormat = null;
                break;
        }

        return barcodeFormat;
    }

    /**
     * Pixel sizes come from dimension resources, so they follow the screen density. QR and Aztec
     * use the qrcode width and height. PDF417 and Code128 use their own width, with half the
     * qrcode width as height; for example, a qrcode width of 200 px gives a code 100 px tall.
     * types must be non-null, because a switch on a null String throws.
     */
    private WidthHeight getWidthHeight(Context context,String types) {
        sp = context.getSharedPreferences("mywallet", 0);
        int WIDTH = 0;
        int HEIGHT = 0;
        WidthHeight info = null;

        switch (types) {
            case BARCODE_QRCODE:
            case BARCODE_AZTEC:
                WIDTH = context.getResources().getDimensionPixelSize(R.dimen.item_pass_qrcode_width);
                HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.item_pass_qrcode_height);
                info = new WidthHeight(WIDTH, HEIGHT);
                break;
            case BARCODE_PDF417:
                WIDTH = context.getResources().getDimensionPixelSize(R.dimen.item_pass_barcode_width);
                HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.item_pass_qrcode_width) / 2;
                info = new WidthHeight(WIDTH, HEIGHT);
                break;
            case BARCODE_CODE128:
            default:
                WIDTH = context.getResources().getDimensionPixelSize(R.dimen.WIDTH_BARCODE);
                HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.item_pass_qrcode_width) / 2;
                info = new WidthHeight(WIDTH, HEIGHT);
                break;
        }

        return info;
    }

    /**
     * Holder for the size requested from the encoder; each getWidthHeight call builds a new one.
     */
    private class WidthHeight {
        private int width;
        private int height;

        public WidthHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Draws a faded copy. Saturation 0 turns colours grey, then the scale multiplies red, green
     * and blue by 221 and alpha by 0.1. Channels are clamped to 0..255, so on the black-and-white
     * input a black pixel stays black and a white one stays white. Alpha drops from 255 to about
     * 25, roughly a tenth of full opacity.
     */
    private Bitmap setColorVoidPass(Bitmap bitmap) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrix colorMatrix2 = new ColorMatrix();
        colorMatrix2.setScale(221, 221, 221, 0.1f);
        colorMatrix.postConcat(colorMatrix2);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

        // ARGB_8888 is needed because the reduced alpha cannot be stored in an RGB_565 bitmap like
        // the source.
        Bitmap alteredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alteredBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return alteredBitmap;
    }

    /**
     * path_file is joined to the name by plain concatenation, so it must end with a separator. The
     * file is always named barcode.png and replaces any earlier one. Returns the bare file name on
     * success and an empty string on failure, which observBitmap uses to tell the two apart.
     */
    private String writeBitmap(Bitmap bm, String path_file) {
        try {
            File mFile = new File(path_file + "barcode.png");
            FileOutputStream fileOutputStream = new FileOutputStream(mFile);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return "barcode.png";
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
