/*
 * Binds stored wallet passes to a stacked card list. Every card but the last uses the compact
 * item_pass layout, bound by HeaderViewHolder. The last card gets a full layout chosen by its pass
 * type and is bound by one of five type-specific holders. Layout ids serve as view types, so
 * onCreateView inflates the chosen id directly. bindView first loads the pass's localized strings
 * into the shared passString_obj field, which the holders and field helpers then read. Sizing and
 * field building are posted so they see measured widths, and tapping a card opens the detail
 * screen for its pass id.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.Util.ParsePassFields;
import co.norvirel.mywallet.cardstack.CardStackView;
import co.norvirel.mywallet.cardstack.StackAdapter;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PassFieldsModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.widget.Fieldsitem;
import co.norvirel.mywallet.widget.FieldsitemHeader;
import co.norvirel.mywallet.widget.PassView;

import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PassSuperAdapter extends StackAdapter<PassModel> {

    private final static String TAG = PassSuperAdapter.class.getName();
    /**
     * Localized strings of the pass being bound, or null when the pass is not multi-language or
     * its strings file could not be read. Each bindView overwrites it. Code that runs later, such
     * as a posted runnable, therefore sees whichever pass was bound last unless it captured the
     * value first.
     */
    private JSONObject passString_obj = null;

    /**
     * Only the context is taken from the caller; the second StackAdapter argument is fixed at 0.
     */
    public PassSuperAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position gets a layout chosen by pass type. Example: with four passes,
        // positions 0 to 2 get item_pass and position 3 gets the layout for its own type.
        final int lastPosition = getItemCount() - 1;
        if ((position == lastPosition)) {

            String pass_type = getItem(position).getPasstype();
            // A switch on a null String throws NullPointerException, so the pass type must be set.
            // boardingPass and any unrecognized type both fall to item_pass_boarding.
            switch (pass_type) {
                case "coupon":
                    return R.layout.item_pass_coupon;
                case "generic":
                    return R.layout.item_pass_generic;
                case "eventTicket":
                    return R.layout.item_pass_event_strip;
                case "storeCard":
                    return R.layout.item_pass_store;
                default:
                    return R.layout.item_pass_boarding;

            }
        } else {
            // Both branches return item_pass, so earlier cards use the same compact layout
            // whatever their type. onCreateView has no case for that id, so it ends in the default
            // branch and gets a HeaderViewHolder.
            switch (getItem(position).getPasstype()) {
                case "boardingPass":
                    return R.layout.item_pass;
                default:
                    return R.layout.item_pass;
            }
        }
    }

    @Override
    public void bindView(PassModel data, final int position, CardStackView.ViewHolder viewHolder) {
        // This must run before the holder binds, because the bind methods and setFrieldsView read
        // passString_obj while they resolve logo text and field values for this item.
        passString_obj = getPassStringObj(getItem(position));
        // None of the holder classes extends another, so at most one of these checks matches for a
        // given holder.
        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).bindViewHolder(getItem(position));
        }
        // Each full card is resized by setHightItrmView. The resize is posted, so it runs after
        // this bind returns and the view has been laid out.
        if (viewHolder instanceof CouponViewHolder) {
            ((CouponViewHolder) viewHolder).bindCoupon(getItem(position), (CouponViewHolder) viewHolder);
            setHightItrmView(viewHolder.itemView);
        }
        if (viewHolder instanceof GenericViewHolder) {
            ((GenericViewHolder) viewHolder).bindGeneric(getItem(position), (GenericViewHolder) viewHolder);
            setHightItrmView(viewHolder.itemView);
        }
        if (viewHolder instanceof EventViewHolder) {
            ((EventViewHolder) viewHolder).bindEvent(getItem(position), (EventViewHolder) viewHolder);
            setHightItrmView(viewHolder.itemView);
        }
        if (viewHolder instanceof StoreViewHolder) {
            // Here the resize is queued before binding rather than after. Because it is posted, it
            // still runs only after this bind has finished.
            setHightItrmView(viewHolder.itemView);
            ((StoreViewHolder) viewHolder).bindStore(getItem(position), (StoreViewHolder) viewHolder);
        }
        if (viewHolder instanceof BoardingViewHolder) {
            ((BoardingViewHolder) viewHolder).bindBoarding(getItem(position), (BoardingViewHolder) viewHolder);
            setHightItrmView(viewHolder.itemView);
        }

        // Each bind sets a new listener, replacing the one from the view's previous item. The
        // position is captured now, and the item at that position is looked up again when the card
        // is tapped.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PassDetailSuperActivity.class);
                // The detail screen receives the pass id and an empty KEY_REGISTER value.
                intent.putExtra("KEY_PASS_ID", getItem(position).getPass_id());
                intent.putExtra("KEY_REGISTER", "");
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // viewType is a layout id from getItemViewType, so each case inflates that same id. The
        // compact item_pass id has no case and lands in default.
        switch (viewType) {
            case R.layout.item_pass_boarding:
                View boardingView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new BoardingViewHolder(boardingView);
            case R.layout.item_pass_coupon:
                View couponView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new CouponViewHolder(couponView);
            case R.layout.item_pass_event_strip:
                View eventView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new EventViewHolder(eventView);
            case R.layout.item_pass_generic:
                View genericView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new GenericViewHolder(genericView);
            case R.layout.item_pass_store:
                View storeView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new StoreViewHolder(storeView);
            default:
                // Inflating against the parent with attachToRoot false gives the view layout
                // params from the parent, while leaving the attaching to the RecyclerView.
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

                return new HeaderViewHolder(view);

        }
    }

    // Keeps the card at a 3:5 width to height ratio
    private void setHightItrmView(final View itemView) {
        // Posting defers the measurement until the view has been laid out. Read during binding,
        // getWidth and getHeight may still be zero.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                int width = itemView.getWidth();
                int height = itemView.getHeight();

                // Example: width 300 and height 600 give bg_w 100 and bg_h 500. That is shorter
                // than the view, so the height is cut to 500. Integer division drops remainders,
                // so width 301 also gives 500.
                int bg_w = width / 3;
                int bg_h = bg_w * 5;
                if (bg_h < height) {
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    params.height = bg_h;
                    itemView.setLayoutParams(params);
                } else {
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();

                    // Example: width 300 and height 400 give bg_h 500, taller than the view. The
                    // width then shrinks to (400 / 5) * 3 = 240, and the height is kept.
                    params.width = (height / 5) * 3;
                    itemView.setLayoutParams(params);
                }
            }
        });

    }

    private void setHeaderView(final String headerFrields, final LinearLayout main_header, final LinearLayout layout_header, final int labelColor, final int foregroundColor) {
        // the lookup of the item bound now, as others are bound before the posted work runs
        final JSONObject strings = passString_obj;
        // Runs once main_header has a measured width. It sizes the inner header layout and then
        // builds the header fields or hides them.
        main_header.post(new Runnable() {
            @Override
            public void run() {
                int width = main_header.getWidth();
                // Four tenths of main_header, truncated to a multiple of four: width 1085 gives
                // (1085 / 10) * 4 = 108 * 4 = 432. The division is done on ints, so Math.round
                // only converts the already whole number.
                int in_w = Math.round((width / 10) * 4);
                ViewGroup.LayoutParams params = layout_header.getLayoutParams();
                params.width = in_w;
                layout_header.setLayoutParams(params);
                // Null or empty header text hides layout_header instead of leaving an empty row.
                if (headerFrields != null) {
                    if (!headerFrields.equals("")) {
                        // Parsing uses the strings captured before posting, not the shared field,
                        // which may by now hold another pass's strings.
                        final ArrayList<PassFieldsModel> arrayFields = new ParsePassFields().getPassFields(headerFrields, strings);
                        // A second post queues the field building behind the width change above,
                        // so the width read from layout_header is taken in a later pass of the
                        // main thread's queue.
                        layout_header.post(new Runnable() {
                            @Override
                            public void run() {

                                FieldsitemHeader fitem = new FieldsitemHeader();
                                // Exactly three fields use the custom_item_3 row layout. Any other
                                // count, including one or four, uses custom_item.
                                fitem.setViewAllFields(getContext(), layout_header, arrayFields, layout_header.getWidth(), arrayFields.size() == 3 ? R.layout.custom_item_3 : R.layout.custom_item, labelColor, foregroundColor);


                            }
                        });
                    } else {
                        layout_header.setVisibility(View.GONE);
                    }
                } else {
                    layout_header.setVisibility(View.GONE);
                }

            }
        });

        // Unlike the width, the height is set at once, during binding. It is the header dimension
        // plus three tenths of it, with the tenth truncated: 100 gives 100 + 30 = 130, and 105
        // gives 105 + 10 * 3 = 135.
        final float h_m = getContext().getResources().getDimension(R.dimen.ITEM_HEIGHHT_HEADER);
        ViewGroup.LayoutParams params = main_header.getLayoutParams();
        params.height = Math.round(h_m) + (Math.round(h_m) / 10) * 3;
        main_header.setLayoutParams(params);
    }

    private void setFrieldsView(final LinearLayout layout, final String values, final int labelColor, final int foregroundColor) {


        // Null or empty field text does nothing, so the layout keeps whatever children it already
        // held.
        if ((values != null) && (!values.equals(""))) {


            // Parsing happens now, while passString_obj still belongs to this pass. Only building
            // the views waits for the posted runnable.
            final ArrayList<PassFieldsModel> arrayFields = new ParsePassFields().getPassFields(values, passString_obj);
            // Posted so that layout.getWidth() is read after the container has been measured. As
            // in the header, exactly three fields pick custom_item_3.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    Fieldsitem fitem = new Fieldsitem();
                    fitem.setViewAllFields(getContext(), layout, arrayFields, layout.getWidth(), arrayFields.size() == 3 ? R.layout.custom_item_3 : R.layout.custom_item, labelColor, foregroundColor);
                }
            });

        }


    }

    private void setImageLogo(ImageView main_img_logo, String filePath) {
        // decodeFile returns null when the file is missing or cannot be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            main_img_logo.setImageBitmap(bitmap);
        } else {
            // Without a logo, the image view is narrowed to 1 pixel so it takes almost no
            // horizontal space. Any bitmap it showed before stays set but is squeezed to that
            // width.
            ViewGroup.LayoutParams params = main_img_logo.getLayoutParams();
            params.width = 1;
            main_img_logo.setLayoutParams(params);
        }
    }

    /**
     * Reports the kind of the first JSON value in the text: "JSONObject" or "JSONArray", and an
     * empty string for any other value or for text that fails to parse. Example: a list beginning
     * with [ gives "JSONArray", a bare word parses as a string and gives "", and an empty input
     * throws inside and also gives "".
     */
    private String CheckJSON(String jsonString) {
        String value = "";
        try {
            Object json = new JSONTokener(jsonString).nextValue();
            if (json instanceof JSONObject) {
                value = "JSONObject";
            } else if (json instanceof JSONArray) {
                value = "JSONArray";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Draws the pass barcode into the image view and greys it out when the pass is voided or past
     * its expiration date. The barcode text may be one JSON object or an array, of which only the
     * first entry is used. The expiration date is checked only when the pass is not voided, and an
     * empty date means no check.
     */
    private void setBarcodePass(String Barcode, ImageView main_img_barcode, TextView main_txt_barcode, boolean isVoided, String ExpirationDate) {

        // When the text is neither an object nor an array, jsonObj stays an empty object, so
        // format and message both read as empty strings.
        String typeObj = CheckJSON(Barcode);
        JSONArray jsonArrayObj = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        try {
            if (typeObj.equals("JSONObject")) {
                jsonObj = new JSONObject(Barcode);

            } else if (typeObj.equals("JSONArray")) {
                jsonArrayObj = new JSONArray(Barcode);
                jsonObj = jsonArrayObj.optJSONObject(0);
            }
            // optString returns an empty string for a missing key, so absent entries reach
            // PassHelper as empty text rather than null.
            String barcodeFormat = jsonObj.optString("format");
            String msg = jsonObj.optString("value");
            // Both branches end with the message entry's text, which is empty when absent. That
            // text is what gets encoded into the barcode.
            if (msg.equals("")) {
                msg = !jsonObj.optString("message").equals("") ? jsonObj.optString("message") : "";
            } else {
                msg = jsonObj.optString("message");
            }
            MyLog.w(TAG, "barcodeFormat : " + barcodeFormat);
            // A null matrix skips all drawing and leaves the barcode image, its text colour and
            // the caption as they were.
            BitMatrix bitMatrix = PassHelper.getBarcodeFormat(getContext(), barcodeFormat, msg);
            if (bitMatrix != null) {
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // Each matrix cell becomes one pixel: set cells black, the rest white. RGB_565
                // suffices because the plain barcode needs no alpha.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x,y,bitMatrix.get(x,y)?Color.BLACK:Color.WHITE);
                    }
                }
                // The plain barcode is set first, and is replaced below when the pass is voided or
                // expired.
                main_img_barcode.setImageBitmap(bmp);
                if (isVoided) {
                    main_img_barcode.setImageBitmap(setColorVoidPass(bmp));
                    main_txt_barcode.setTextColor(ContextCompat.getColor(getContext(), R.color.actionbar_water));
                } else {
                    // Only a date that parses and lies before the current time greys the barcode.
                    // A date that fails to parse is logged, and the barcode stays plain.
                    if (!ExpirationDate.equals("")) {
                        try {
                            MyLog.w(TAG, "Time : " + ExpirationDate);
                            // Z parses offsets written like +0700, so a Z suffix and an offset
                            // written as +07:00 are first brought to that form.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                            Date mDate = sdf.parse(ExpirationDate.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                            MyLog.w(TAG, "Time : " + mDate.getTime());
                            // Both sides are milliseconds since the epoch. The parsed date carries
                            // its own offset, so the comparison does not depend on the device time
                            // zone.
                            if (System.currentTimeMillis() > mDate.getTime()) {
                                main_img_barcode.setImageBitmap(setColorVoidPass(bmp));
                                main_txt_barcode.setTextColor(ContextCompat.getColor(getContext(), R.color.actionbar_water));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }


                // An empty or absent altText hides the caption text view; otherwise the caption
                // shows that text.
                if (jsonObj.optString("altText").equals("")) {
                    main_txt_barcode.setVisibility(View.GONE);
                } else {
                    main_txt_barcode.setText(jsonObj.optString("altText"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a faint copy for voided or expired passes. Saturation 0 turns each pixel grey, then
     * the scale multiplies the colour channels by 221 and alpha by 0.1, clamped to 0..255. A white
     * cell goes from 255 to 255, and a black one stays 0, while both alphas drop from 255 to about
     * 25. The barcode therefore shows at roughly a tenth of its opacity.
     */
    private Bitmap setColorVoidPass(Bitmap bm) {

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);

        ColorMatrix m = new ColorMatrix();
        m.setScale(221f, 221f, 221f, 0.1f);

        cm.postConcat(m);

        ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(cm);

        // The result is drawn into a new ARGB_8888 bitmap, because the RGB_565 source has no alpha
        // channel to hold the reduced opacity.
        Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(matrixColorFilter);
        canvas.drawBitmap(bm, 0, 0, paint);

        return bitmap;
    }

    /**
     * Makes a silhouette. The matrix ignores the source colour channels and writes the red, green
     * and blue of color into every pixel, while the last row copies alpha unchanged. Example: with
     * pure red, an opaque pixel becomes opaque red and a transparent one stays transparent.
     */
    private Bitmap createGhostIcon(Bitmap source, final int color, boolean lueminanceToAlpha) {
        ColorMatrix cm = new ColorMatrix(new float[]{
                0f, 0f, 0f, 0f, Color.red(color),
                0f, 0f, 0f, 0f, Color.green(color),
                0f, 0f, 0f, 0f, Color.blue(color),
                0f, 0f, 0f, 1f, 0
        });
        ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(cm);

        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(matrixColorFilter);
        canvas.drawBitmap(source, 0, 0, paint);

        return bitmap;
    }

    /**
     * Loads pass.strings from the pass's localization folder and turns it into a JSON object of
     * keys to localized text. Returns null when the pass is not multi-language, when the text
     * contains "main language", or when anything fails, from a missing file to invalid JSON. An
     * empty file gives an empty string, whose substring(0, -1) throws, so it also yields null.
     */
    private JSONObject getPassStringObj(PassModel passModel) {
        JSONObject jsonObj = null;
        if (passModel.getIs_multi_lang()) {
            String localize = PassHelper.getLocalizeFile(passModel.getPath_file());
            String ret = "";
            try {
                File f = new File(localize, "pass.strings");

                FileInputStream inputStream = new FileInputStream(f);

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops the line endings, so the lines are joined directly with no
                // separator between them.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                bufferedReader.close();
                inputStream.close();
                ret = stringBuilder.toString();

                // Turns the "key" = "value"; strings file into a JSON object
                if (!ret.contains("main language")) {
                    // Example: the lines "a" = "x"; and "b" = "y"; are joined with no separator,
                    // become "a":"x","b":"y", and after the last comma is cut and braces are
                    // added they parse as {"a":"x","b":"y"}. Only the = and ; between the quoted
                    // strings are replaced, so a value keeps its own = and ;.
                    ret = ret.replaceAll("\"\\s*=\\s*\"", "\":\"");
                    ret = ret.replaceAll("\"\\s*;", "\",");
                    ret = ret.substring(0, ret.length() - 1);
                    ret = "{" + ret + "}";
                    jsonObj = new JSONObject(ret);
                }
            } catch (Exception e) {
                // Every failure is only logged. The holders then resolve text with null strings.
                MyLog.e("pass_log", "read passString File : " + e.getMessage());
            }
        }
        return jsonObj;
    }

    /**
     * Holder for the compact cards above the last one. It binds only the background, colour, logo
     * and header fields.
     */
    public class HeaderViewHolder extends CardStackView.ViewHolder {
        public RecyclerView headerView;
        public PassView passView;
        public TextView logoLabel;
        public ImageView logoImage;
        public LinearLayout main_header;
        public LinearLayout layout_header;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            passView = itemView.findViewById(R.id.passView);
            logoLabel = itemView.findViewById(R.id.logoLabel);

            logoImage = itemView.findViewById(R.id.logoImage);
            main_header = itemView.findViewById(R.id.main_header);
            layout_header = itemView.findViewById(R.id.layout_header);
        }

        /**
         * Binds a compact card. Coupons and event tickets get their own mini backgrounds; boarding
         * passes, generic passes, store cards and any other type use the store mini background.
         */
        private void bindViewHolder(PassModel data) {
            SecondaryAdapter adapter = new SecondaryAdapter(getContext());
            adapter.setViewId(R.layout.item_pass_boarding_header);

            int main_back = R.drawable.bg_store_mini;
            switch (data.getPasstype()) {
                case "boardingPass":
                    break;
                case "coupon":
                    main_back = R.drawable.bg_coupon_mini;
                    break;
                case "generic":
                    break;
                case "eventTicket":
                    main_back = R.drawable.bg_event_stript_mini;
                    break;
                case "storeCard":
                    main_back = R.drawable.bg_store_mini;
                    break;
            }
            String folder = data.getPass_id();
            // The assets folder is built from the app's files directory and the pass id, then
            // handed to PassHelper.getLocalizeFile. The boarding and store holders do the same,
            // while the coupon, generic and event holders start from the pass's stored path.
            String localize = PassHelper.getLocalizeFile(getContext().getFilesDir().getPath() + "/" + folder + "/");

            passView.setPassImage(main_back);
            passView.setPassBackgroundColor(data.getBackgroundcolor());

            logoLabel.setTextColor(data.getForegroundcolor());
            // Logo text is matched against the strings loaded in bindView, so bindView must have
            // set passString_obj for this pass first.
            logoLabel.setText(new ParsePassFields().macthValue(data.getLogoText(), passString_obj));

            // A missing logo.png collapses the logo view through setImageLogo instead of leaving
            // an empty gap.
            setImageLogo(logoImage, localize + "logo.png");

            // setHeaderView captures passString_obj before posting, so the header fields keep this
            // pass's strings even if other cards bind first.
            setHeaderView(data.getHeadeerFields(), main_header, layout_header, data.getLabelcolor(), data.getForegroundcolor());
        }
    }

    /**
     * Holder for the full boarding-pass layout, which the last card also gets for an unrecognized
     * pass type.
     */
    public class BoardingViewHolder extends CardStackView.ViewHolder {
        public PassView passView;
        public TextView logoLabel;
        public ImageView logoImage;
        public LinearLayout main_header;
        public LinearLayout layout_header;
        public ImageView transitTypeImage;
        public TextView primaryLabel;
        public TextView primaryValueLabel;
        public TextView primaryLabel2;
        public TextView primaryValueLabel2;
        public ImageView footerImage;
        public LinearLayout barcodeContainer;
        public ImageView barcodeImage;
        public TextView barcodeLabel;

        public BoardingViewHolder(View itemView) {
            super(itemView);

            passView = itemView.findViewById(R.id.passView);
            logoLabel = itemView.findViewById(R.id.logoLabel);

            logoImage = itemView.findViewById(R.id.logoImage);
            main_header = itemView.findViewById(R.id.main_header);
            layout_header = itemView.findViewById(R.id.layout_header);
            transitTypeImage = itemView.findViewById(R.id.transitTypeImage);
            primaryLabel = itemView.findViewById(R.id.primaryLabel);
            primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            primaryLabel2 = itemView.findViewById(R.id.primaryLabel2);
            primaryValueLabel2 = itemView.findViewById(R.id.primaryValueLabel2);
            footerImage = itemView.findViewById(R.id.footerImage);
            barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            barcodeImage = itemView.findViewById(R.id.barcodeImage);
            barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

        }

        /**
         * bindView passes this same holder, so the views looked up again here are the ones the
         * constructor stored. passView and the two header layouts are read from the fields.
         */
        private void bindBoarding(PassModel data, BoardingViewHolder holder) {
            View itemView = holder.itemView;

            TextView logoLabel = itemView.findViewById(R.id.logoLabel);
            ImageView logoImage = itemView.findViewById(R.id.logoImage);
            ImageView transitTypeImage = itemView.findViewById(R.id.transitTypeImage);
            TextView primaryLabel = itemView.findViewById(R.id.primaryLabel);
            TextView primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            TextView primaryLabel2 = itemView.findViewById(R.id.primaryLabel2);
            TextView primaryValueLabel2 = itemView.findViewById(R.id.primaryValueLabel2);
            LinearLayout layoutAuxiliary = itemView.findViewById(R.id.layoutAuxiliary);
            LinearLayout layoutSecondary = itemView.findViewById(R.id.layoutSecondary);
            ImageView footerImage = itemView.findViewById(R.id.footerImage);
            LinearLayout barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            ImageView barcodeImage = itemView.findViewById(R.id.barcodeImage);
            TextView barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

            String folder = data.getPass_id();
            String localize = PassHelper.getLocalizeFile(getContext().getFilesDir().getPath() + "/" + folder + "/");
            passView.setPassImage(R.drawable.bg_boarding);
            passView.setPassBackgroundColor(data.getBackgroundcolor());
            logoLabel.setTextColor(data.getForegroundcolor());
            logoLabel.setText(new ParsePassFields().macthValue(data.getLogoText(), passString_obj));
            setImageLogo(logoImage, localize + "logo.png");
            setHeaderView(data.getHeadeerFields(), main_header, layout_header, data.getLabelcolor(), data.getForegroundcolor());
            // The transit icon comes from the pass's transit type and is tinted with the label
            // colour.
            transitTypeImage.setImageResource(PassHelper.getTransitTypeImage(data.getTransitType()));
            transitTypeImage.setColorFilter(data.getLabelcolor());

            // Up to two primary fields are shown: the first in the primary pair, the second in the
            // primary2 pair, each label upper-cased. Null or empty field text blanks all four
            // views. A parsed list of one leaves the second pair as it was.
            if (data.getPrimaryFields() != null) {
                if (!data.getPrimaryFields().equals("")) {
                    ArrayList<PassFieldsModel> arrayList = new ParsePassFields().getPassFields(data.getPrimaryFields(), passString_obj);
                    if (arrayList.size() > 0) {
                        String label = PassHelper.getLocalizeString(localize, arrayList.get(0).getLabel());
                        String value = PassHelper.getLocalizeString(localize, arrayList.get(0).getValue());

                        primaryLabel.setTextColor(data.getLabelcolor());
                        // An empty alignment is passed on as an empty string. The same gravity
                        // goes to the label and to its value.
                        String text_align = "";
                        if (!arrayList.get(0).getTextAlignment().equals("")) {
                            text_align = arrayList.get(0).getTextAlignment();
                        }
                        primaryLabel.setGravity(PassHelper.getTextAlignment(text_align));
                        primaryLabel.setText(label.toUpperCase());

                        primaryValueLabel.setTextColor(data.getForegroundcolor());
                        primaryValueLabel.setGravity(PassHelper.getTextAlignment(text_align));
                        primaryValueLabel.setText(value);
                    }
                    if (arrayList.size() > 1) {
                        String label = PassHelper.getLocalizeString(localize, arrayList.get(1).getLabel());
                        String value = PassHelper.getLocalizeString(localize, arrayList.get(1).getValue());

                        primaryLabel2.setTextColor(data.getLabelcolor());
                        String text_align = "";
                        if (!arrayList.get(1).getTextAlignment().equals("")) {
                            text_align = arrayList.get(1).getTextAlignment();
                        }
                        primaryLabel2.setGravity(PassHelper.getTextAlignment(text_align));
                        primaryLabel2.setText(label.toUpperCase());

                        primaryValueLabel2.setTextColor(data.getForegroundcolor());
                        primaryValueLabel2.setGravity(PassHelper.getTextAlignment(text_align));
                        primaryValueLabel2.setText(value);
                    }
                } else {
                    primaryLabel.setText("");
                    primaryValueLabel.setText("");
                    primaryLabel2.setText("");
                    primaryValueLabel2.setText("");
                }
            } else {
                primaryLabel.setText("");
                primaryValueLabel.setText("");
                primaryLabel2.setText("");
                primaryValueLabel2.setText("");
            }


            // Auxiliary and secondary rows are each built from their own field list by posted
            // work, after this bind returns.
            setFrieldsView(layoutAuxiliary, data.getAUXFields(), data.getLabelcolor(), data.getForegroundcolor());
            setFrieldsView(layoutSecondary, data.getSecondaryFields(), data.getLabelcolor(), data.getForegroundcolor());
            // decodeFile returns null for a missing footer.png, and that null is what is set as
            // the bitmap.
            footerImage.setImageBitmap(BitmapFactory.decodeFile(localize + "footer.png"));
            // Null or empty barcode text hides the whole barcode container; otherwise the
            // container is shown before the barcode is drawn.
            if (data.getBarcode() != null) {
                if (!data.getBarcode().equals("")) {
                    barcodeContainer.setVisibility(View.VISIBLE);
                    setBarcodePass(data.getBarcode(), barcodeImage, barcodeLabel, data.getVoided(), data.getExpirationDate());
                } else {
                    barcodeContainer.setVisibility(View.GONE);
                }
            } else {
                barcodeContainer.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Holder for a coupon on the last card. Unlike the boarding holder, it has one primary pair
     * and a strip image.
     */
    public class CouponViewHolder extends CardStackView.ViewHolder {
        public PassView passView;
        public TextView logoLabel;
        public ImageView logoImage;
        public LinearLayout main_header;
        public LinearLayout layout_header;
        public TextView primaryLabel;
        public TextView primaryValueLabel;
        public ImageView thumbnailImage;
        public ImageView footerImage;
        public LinearLayout barcodeContainer;
        public ImageView barcodeImage;
        public TextView barcodeLabel;

        public CouponViewHolder(View itemView) {
            super(itemView);

            passView = itemView.findViewById(R.id.passView);
            passView.setInterceptTouchEvent(false);
            logoLabel = itemView.findViewById(R.id.logoLabel);

            logoImage = itemView.findViewById(R.id.logoImage);
            main_header = itemView.findViewById(R.id.main_header);
            layout_header = itemView.findViewById(R.id.layout_header);
            primaryLabel = itemView.findViewById(R.id.primaryLabel);
            primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            footerImage = itemView.findViewById(R.id.footerImage);
            barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            barcodeImage = itemView.findViewById(R.id.barcodeImage);
            barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

        }

        /**
         * Binds a coupon. Its assets come from the pass's stored path rather than from a folder
         * under the files directory.
         */
        private void bindCoupon(PassModel data, CouponViewHolder holder) {
            View itemView = holder.itemView;

            TextView logoLabel = itemView.findViewById(R.id.logoLabel);
            ImageView logoImage = itemView.findViewById(R.id.logoImage);
            ImageView thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            TextView primaryLabel = itemView.findViewById(R.id.primaryLabel);
            TextView primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            LinearLayout layoutSecondary = itemView.findViewById(R.id.layoutSecondary);
            ImageView footerImage = itemView.findViewById(R.id.footerImage);
            LinearLayout barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            ImageView barcodeImage = itemView.findViewById(R.id.barcodeImage);
            TextView barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

            String folder = data.getPass_id();

            String localize = PassHelper.getLocalizeFile(data.getPath_file());
            passView.setPassImage(R.drawable.bg_coupon);
            passView.setPassBackgroundColor(data.getBackgroundcolor());
            logoLabel.setTextColor(data.getForegroundcolor());
            logoLabel.setText(new ParsePassFields().macthValue(data.getLogoText(), passString_obj));
            setImageLogo(logoImage, localize + "logo.png");
            setHeaderView(data.getHeadeerFields(), main_header, layout_header, data.getLabelcolor(), data.getForegroundcolor());
            // The strip image is shown in thumbnailImage.
            thumbnailImage.setImageBitmap(BitmapFactory.decodeFile(localize + "strip.png"));


            if (data.getPrimaryFields() != null) {
                if (!data.getPrimaryFields().equals("")) {
                    ArrayList<PassFieldsModel> arrayList = new ParsePassFields().getPassFields(data.getPrimaryFields(), passString_obj);
                    // Each field overwrites the same two views, so only the last one stays
                    // visible: with three primary fields, the third field's label and value are
                    // shown. Colour and alignment are not set here.
                    for (int i = 0; i < arrayList.size(); i++) {
                        String label = PassHelper.getLocalizeString(localize, arrayList.get(i).getLabel());
                        String value = PassHelper.getLocalizeString(localize, arrayList.get(i).getValue());
                        primaryLabel.setText(label.toUpperCase());
                        primaryValueLabel.setText(value);
                    }
                } else {
                    primaryLabel.setText("");
                    primaryValueLabel.setText("");
                }
            } else {
                primaryLabel.setText("");
                primaryValueLabel.setText("");
            }
            // The secondary rows are built later by posted work, using the strings parsed now.
            setFrieldsView(layoutSecondary, data.getSecondaryFields(), data.getLabelcolor(), data.getForegroundcolor());


            footerImage.setImageBitmap(BitmapFactory.decodeFile(localize + "footer.png"));
            if (data.getBarcode() != null) {
                if (!data.getBarcode().equals("")) {
                    barcodeContainer.setVisibility(View.VISIBLE);
                    setBarcodePass(data.getBarcode(), barcodeImage, barcodeLabel, data.getVoided(), data.getExpirationDate());
                } else {
                    barcodeContainer.setVisibility(View.GONE);
                }
            } else {
                barcodeContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for a generic pass on the last card. It has primary, auxiliary and secondary fields
     * and a thumbnail.
     */
    public class GenericViewHolder extends CardStackView.ViewHolder {
        public PassView passView;
        public RecyclerView auxView;
        public TextView logoLabel;
        public ImageView logoImage;
        public LinearLayout main_header;
        public LinearLayout layout_header;
        public ImageView thumbnailImage;
        public LinearLayout layoutSecondary;
        public ImageView footerImage;
        public LinearLayout barcodeContainer;
        public ImageView barcodeImage;
        public TextView barcodeLabel;

        public GenericViewHolder(View itemView) {
            super(itemView);

            passView = itemView.findViewById(R.id.passView);
            passView.setInterceptTouchEvent(false);
            logoLabel = itemView.findViewById(R.id.logoLabel);

            logoImage = itemView.findViewById(R.id.logoImage);
            main_header = itemView.findViewById(R.id.main_header);
            layout_header = itemView.findViewById(R.id.layout_header);
            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            layoutSecondary = itemView.findViewById(R.id.layoutSecondary);
            footerImage = itemView.findViewById(R.id.footerImage);
            barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            barcodeImage = itemView.findViewById(R.id.barcodeImage);
            barcodeLabel = itemView.findViewById(R.id.barcodeLabel);
        }

        /**
         * Binds a generic pass. Its assets come from the pass's stored path.
         */
        private void bindGeneric(PassModel data, GenericViewHolder holder) {
            View itemView = holder.itemView;

            TextView logoLabel = itemView.findViewById(R.id.logoLabel);
            ImageView logoImage = itemView.findViewById(R.id.logoImage);
            TextView primaryLabel = itemView.findViewById(R.id.primaryLabel);
            TextView primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            ImageView thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            LinearLayout layoutAuxiliary = itemView.findViewById(R.id.layoutAuxiliary);
            LinearLayout layoutSecondary = itemView.findViewById(R.id.layoutSecondary);
            ImageView footerImage = itemView.findViewById(R.id.footerImage);
            LinearLayout barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            ImageView barcodeImage = itemView.findViewById(R.id.barcodeImage);
            TextView barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

            String folder = data.getPass_id();
            String localize = PassHelper.getLocalizeFile(data.getPath_file());
            // Generic passes reuse the full store background.
            passView.setPassImage(R.drawable.bg_store);
            passView.setPassBackgroundColor(data.getBackgroundcolor());
            logoLabel.setTextColor(data.getForegroundcolor());
            logoLabel.setText(new ParsePassFields().macthValue(data.getLogoText(), passString_obj));

            setImageLogo(logoImage, localize + "logo.png");
            setHeaderView(data.getHeadeerFields(), main_header, layout_header, data.getLabelcolor(), data.getForegroundcolor());

            if (data.getPrimaryFields() != null) {
                if (!data.getPrimaryFields().equals("")) {
                    ArrayList<PassFieldsModel> arrayList = new ParsePassFields().getPassFields(data.getPrimaryFields(), passString_obj);

                    // An empty parsed list leaves the views as they were. Label and value are shown as
                    // parsed, without localizing or upper-casing.
                    if (arrayList.size() > 0) {
                        primaryLabel.setText(arrayList.get(0).getLabel());
                        primaryLabel.setGravity(PassHelper.getTextAlignment(arrayList.get(0).getTextAlignment()));
                        primaryLabel.setTextColor(data.getLabelcolor());
                        primaryValueLabel.setText(arrayList.get(0).getValue());
                        primaryValueLabel.setGravity(PassHelper.getTextAlignment(arrayList.get(0).getTextAlignment()));
                        primaryValueLabel.setTextColor(data.getForegroundcolor());
                    }
                } else {
                    primaryLabel.setText("");
                    primaryValueLabel.setText("");
                }
            } else {
                primaryLabel.setText("");
                primaryValueLabel.setText("");
            }


            thumbnailImage.setImageBitmap(BitmapFactory.decodeFile(localize + "thumbnail@2x.png"));
            setFrieldsView(layoutAuxiliary, data.getAUXFields(), data.getLabelcolor(), data.getForegroundcolor());
            setFrieldsView(layoutSecondary, data.getSecondaryFields(), data.getLabelcolor(), data.getForegroundcolor());
            footerImage.setImageBitmap(BitmapFactory.decodeFile(localize + "footer.png"));
            // As in the other full holders, null or empty barcode text hides the container.
            if (data.getBarcode() != null) {
                if (!data.getBarcode().equals("")) {
                    barcodeContainer.setVisibility(View.VISIBLE);
                    setBarcodePass(data.getBarcode(), barcodeImage, barcodeLabel, data.getVoided(), data.getExpirationDate());
                } else {
                    barcodeContainer.setVisibility(View.GONE);
                }
            } else {
                barcodeContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Holder for an event ticket on the last card, with a strip image and secondary and auxiliary
     * rows.
     */
    public class EventViewHolder extends CardStackView.ViewHolder {
        public PassView passView;
        public TextView logoLabel;
        public ImageView logoImage;
        public LinearLayout main_header;
        public LinearLayout layout_header;
        public TextView primaryLabel;
        public TextView primaryValueLabel;
        public ImageView thumbnailImage;
        public ImageView footerImage;
        public LinearLayout barcodeContainer;
        public ImageView barcodeImage;
        public TextView barcodeLabel;

        public EventViewHolder(View itemView) {
            super(itemView);
            passView = itemView.findViewById(R.id.passView);
            passView.setInterceptTouchEvent(false);
            logoLabel = itemView.findViewById(R.id.logoLabel);
            logoImage = itemView.findViewById(R.id.logoImage);
            main_header = itemView.findViewById(R.id.main_header);
            layout_header = itemView.findViewById(R.id.layout_header);
            primaryLabel = itemView.findViewById(R.id.primaryLabel);
            primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            footerImage = itemView.findViewById(R.id.footerImage);
            barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            barcodeImage = itemView.findViewById(R.id.barcodeImage);
            barcodeLabel = itemView.findViewById(R.id.barcodeLabel);
        }

        /**
         * Binds an event ticket. Its assets come from the pass's stored path, and the strip image
         * goes into thumbnailImage.
         */
        private void bindEvent(PassModel data, EventViewHolder holder) {
            View itemView = holder.itemView;
            TextView logoLabel = itemView.findViewById(R.id.logoLabel);
            ImageView logoImage = itemView.findViewById(R.id.logoImage);
            TextView primaryLabel = itemView.findViewById(R.id.primaryLabel);
            TextView primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            ImageView thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            LinearLayout layoutSecondary = itemView.findViewById(R.id.layoutSecondary);
            LinearLayout layoutAuxiliary = itemView.findViewById(R.id.layoutAuxiliary);
            ImageView footerImage = itemView.findViewById(R.id.footerImage);
            LinearLayout barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            ImageView barcodeImage = itemView.findViewById(R.id.barcodeImage);
            TextView barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

            String folder = data.getPass_id();
            String localize = PassHelper.getLocalizeFile(data.getPath_file());
            passView.setPassImage(R.drawable.bg_event_strip);
            passView.setPassBackgroundColor(data.getBackgroundcolor());
            logoLabel.setTextColor(data.getForegroundcolor());
            logoLabel.setText(new ParsePassFields().macthValue(data.getLogoText(), passString_obj));
            setImageLogo(logoImage, localize + "logo.png");
            setHeaderView(data.getHeadeerFields(), main_header, layout_header, data.getLabelcolor(), data.getForegroundcolor());

            thumbnailImage.setImageBitmap(BitmapFactory.decodeFile(localize + "strip.png"));


            // Null or empty primary fields, or an empty parsed list, leave the primary text views
            // untouched. Only the first parsed field is shown.
            if (data.getPrimaryFields() != null) {
                if (!data.getPrimaryFields().equals("")) {
                    ArrayList<PassFieldsModel> arrayList = new ParsePassFields().getPassFields(data.getPrimaryFields(), passString_obj);

                    if (arrayList.size() > 0) {
                        String label = PassHelper.getLocalizeString(localize, arrayList.get(0).getLabel());
                        String value = PassHelper.getLocalizeString(localize, arrayList.get(0).getValue());

                        primaryLabel.setText(label.toUpperCase());
                        String text_align = "";
                        if (!arrayList.get(0).getTextAlignment().equals("")) {
                            text_align = arrayList.get(0).getTextAlignment();
                        }
                        primaryValueLabel.setText(value);
                    }
                }
            }
            // Secondary rows, the footer and auxiliary rows fill separate views, so the order of
            // these three steps does not change the result.
            setFrieldsView(layoutSecondary, data.getSecondaryFields(), data.getLabelcolor(), data.getForegroundcolor());

            footerImage.setImageBitmap(BitmapFactory.decodeFile(localize + "footer.png"));
            setFrieldsView(layoutAuxiliary, data.getAUXFields(), data.getLabelcolor(), data.getForegroundcolor());
            // Null or empty barcode text hides the container, as in the other holders.
            if (data.getBarcode() != null) {
                if (!data.getBarcode().equals("")) {
                    barcodeContainer.setVisibility(View.VISIBLE);
                    setBarcodePass(data.getBarcode(), barcodeImage, barcodeLabel, data.getVoided(), data.getExpirationDate());
                } else {
                    barcodeContainer.setVisibility(View.GONE);
                }
            } else {
                barcodeContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Holder for a store card on the last card: one primary pair, a strip image and secondary
     * rows, with no auxiliary rows.
     */
    public class StoreViewHolder extends CardStackView.ViewHolder {
        public PassView passView;
        public TextView logoLabel;
        public ImageView logoImage;
        public LinearLayout main_header;
        public LinearLayout layout_header;
        public TextView primaryLabel;
        public TextView primaryValueLabel;
        public ImageView thumbnailImage;
        public LinearLayout layoutSecondary;
        public ImageView footerImage;
        public LinearLayout barcodeContainer;
        public ImageView barcodeImage;
        public TextView barcodeLabel;

        public StoreViewHolder(View itemView) {
            super(itemView);
            passView = itemView.findViewById(R.id.passView);
            passView.setInterceptTouchEvent(false);
            logoLabel = itemView.findViewById(R.id.logoLabel);
            logoImage = itemView.findViewById(R.id.logoImage);
            main_header = itemView.findViewById(R.id.main_header);
            layout_header = itemView.findViewById(R.id.layout_header);
            primaryLabel = itemView.findViewById(R.id.primaryLabel);
            primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            layoutSecondary = itemView.findViewById(R.id.layoutSecondary);
            footerImage = itemView.findViewById(R.id.footerImage);
            barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            barcodeImage = itemView.findViewById(R.id.barcodeImage);
            barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

        }

        /**
         * Binds a store card with the full store background.
         */
        private void bindStore(PassModel data, StoreViewHolder holder) {
            View itemView = holder.itemView;
            TextView logoLabel = itemView.findViewById(R.id.logoLabel);
            ImageView logoImage = itemView.findViewById(R.id.logoImage);
            ImageView thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            TextView primaryLabel = itemView.findViewById(R.id.primaryLabel);
            TextView primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);
            LinearLayout layoutSecondary = itemView.findViewById(R.id.layoutSecondary);
            ImageView footerImage = itemView.findViewById(R.id.footerImage);
            LinearLayout barcodeContainer = itemView.findViewById(R.id.barcodeContainer);
            ImageView barcodeImage = itemView.findViewById(R.id.barcodeImage);
            TextView barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

            String folder = data.getPass_id();
            // As in the header and boarding holders, the path is built from the files directory
            // and the pass id rather than from the stored path.
            String localize = PassHelper.getLocalizeFile(getContext().getFilesDir().getPath() + "/" + folder + "/");
            passView.setPassImage(R.drawable.bg_store);
            passView.setPassBackgroundColor(data.getBackgroundcolor());
            logoLabel.setTextColor(data.getForegroundcolor());
            logoLabel.setText(new ParsePassFields().macthValue(data.getLogoText(), passString_obj));

            setImageLogo(logoImage, localize + "logo.png");
            setHeaderView(data.getHeadeerFields(), main_header, layout_header, data.getLabelcolor(), data.getForegroundcolor());

            thumbnailImage.setImageBitmap(BitmapFactory.decodeFile(localize + "strip.png"));

            // Null or empty primary fields, or an empty parsed list, leave the primary text views
            // untouched. Only the first parsed field is shown.
            if (data.getPrimaryFields() != null) {
                if (!data.getPrimaryFields().equals("")) {
                    ArrayList<PassFieldsModel> arrayList = new ParsePassFields().getPassFields(data.getPrimaryFields(), passString_obj);

                    if (arrayList.size() > 0) {
                        String label = PassHelper.getLocalizeString(localize, arrayList.get(0).getLabel());
                        String value = PassHelper.getLocalizeString(localize, arrayList.get(0).getValue());

                        primaryLabel.setText(label.toUpperCase());
                        String text_align = "";
                        if (!arrayList.get(0).getTextAlignment().equals("")) {
                            text_align = arrayList.get(0).getTextAlignment();
                        }
                        primaryValueLabel.setText(value);
                    }
                }
            }
            // The secondary rows are built later by posted work; a store card has no auxiliary
            // rows.
            setFrieldsView(layoutSecondary, data.getSecondaryFields(), data.getLabelcolor(), data.getForegroundcolor());
            footerImage.setImageBitmap(BitmapFactory.decodeFile(localize + "footer.png"));
            // Null or empty barcode text hides the barcode container; otherwise setBarcodePass
            // draws it and applies the voided or expired greying.
            if (data.getBarcode() != null) {
                if (!data.getBarcode().equals("")) {
                    barcodeContainer.setVisibility(View.VISIBLE);
                    setBarcodePass(data.getBarcode(), barcodeImage, barcodeLabel, data.getVoided(), data.getExpirationDate());
                } else {
                    barcodeContainer.setVisibility(View.GONE);
                }
            } else {
                barcodeContainer.setVisibility(View.GONE);
            }

        }
    }
}
