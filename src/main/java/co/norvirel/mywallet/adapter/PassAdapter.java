/*
 * Shows stored passes in a RecyclerView, picking one of five item layouts per pass from the
 * integer type the pass reports. onCreateViewHolder inflates a layout and wraps it in a matching
 * holder. onBindViewHolder reads the type again and hands the holder to the bind method for that
 * type, so the type-to-class mapping in both switches must stay the same or the casts fail. Each
 * bind method parses the pass's JSON string, copies labels and values into the holder's views,
 * colours them from the pass's colour strings, and loads PNG images through Glide from a folder
 * named after the pass id at the root of external storage. The boarding, coupon and store bindings
 * also draw the pass's barcode into a bitmap; the list is filled with addItem and emptied with
 * clear.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.DataDef.Barcode;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.helper.ColorHelper;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PKPass;
import co.norvirel.mywallet.widget.CouponView;
import co.norvirel.mywallet.widget.EventTicketView;
import co.norvirel.mywallet.widget.GenericView;

import com.bumptech.glide.Glide;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no selection or click state. Every bound row is rebuilt from the PKPass at its position
 * each time RecyclerView binds it, so scrolling back to a row parses that pass's JSON again and
 * encodes its barcode again.
 */
public class PassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set once by the constructor. It inflates layouts in onCreateViewHolder and is the Glide
     * lifecycle owner in every bind method, so the adapter keeps it for as long as it lives.
     */
    private Context context = null;
    /**
     * Starts null and stays null until the first addItem. getItemCount maps null to zero, so
     * RecyclerView asks for no positions while it is null. getItemViewType, getItem and the bind
     * methods index the list without a null check and rely on that.
     */
    private ArrayList<PKPass> dataList = null;
    /**
     * Only stores the context and leaves the list null, so a new adapter reports zero items until
     * addItem runs.
     */
    public PassAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passes the pass's own type code through unchanged as the view type. RecyclerView therefore
     * pools holders per pass type and only reuses a holder for a row of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getType();
    }

    // View types: -5 boarding pass, -4 coupon, -3 event ticket, -6 store card, anything else generic.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates with attachToRoot false because RecyclerView attaches the item view
        // itself. The parent is still passed so the layout's root parameters are resolved against
        // it.
        RecyclerView.ViewHolder viewHolder;
        // Any type code that none of the four cases matches falls to the generic layout.
        // onBindViewHolder has the same default, so the GenericViewHolder cast there lines up with
        // what was built here.
        switch (viewType) {
            case PKPass.BOARDING_PASS : {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_pass_boarding, parent, false);
                viewHolder = new BoardingViewHolder(itemView);
                break;
            }
            case PKPass.COUPON : {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_pass_coupon, parent, false);
                viewHolder = new CouponViewHolder(itemView);
                break;
            }
            case PKPass.EVENT_TICKET : {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_pass_event_strip, parent, false);
                viewHolder = new EventViewHolder(itemView);
                break;
            }
            case PKPass.STORE_CARD : {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_pass_store, parent, false);
                viewHolder = new StoreViewHolder(itemView);
                break;
            }
            default : {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_pass_generic, parent, false);
                viewHolder = new GenericViewHolder(itemView);
                break;
            }

        }
        // Never null, because the default branch builds a holder for every type the cases do not
        // claim.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is looked up again from the position. RecyclerView only binds a holder made for
        // that position's view type, so each cast below matches the class the same case built in
        // onCreateViewHolder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case PKPass.BOARDING_PASS : {
                bindBoarding(position, (BoardingViewHolder)holder);
                break;
            }
            case PKPass.COUPON : {
                bindCoupon(position, (CouponViewHolder)holder);
                break;
            }
            case PKPass.EVENT_TICKET : {
                bindEvent(position, (EventViewHolder)holder);
                break;
            }
            case PKPass.STORE_CARD : {
                bindStore(position, (StoreViewHolder)holder);
                break;
            }
            default : {
                bindGeneric(position, (GenericViewHolder)holder);
                break;
            }

        }
    }


    /**
     * A null list and an empty list both report zero. This keeps RecyclerView from calling the
     * position-based methods before addItem has run.
     */
    @Override
    public int getItemCount() {
        return dataList==null ? 0 : dataList.size();
    }

    /**
     * Returns the stored PKPass typed as Object, so callers must cast it back. An index outside
     * the list throws, and a call made before the first addItem throws on the null list.
     */
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Creates the list on first use, then appends; duplicates are kept. Neither this method nor
     * clear notifies observers, so the rows on screen change only after one of RecyclerView's
     * notify methods is called on this adapter.
     */
    public void addItem(PKPass pass) {
        if (dataList == null) {
            dataList = new ArrayList<PKPass>();
        }
        dataList.add(pass);
    }

    /**
     * Empties the list but keeps the instance, so getItemCount returns zero afterwards. On a list
     * that was never created it does nothing.
     */
    public void clear() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    /**
     * Binds a generic pass from the "generic" object: the first entry of each of the header,
     * primary, auxiliary and secondary arrays, plus the logo, thumbnail and footer images. Labels
     * take labelColor and values take foregroundColor. On the primary, auxiliary and secondary
     * rows, the value view also takes the field's textAlignment as its gravity.
     */
    private void bindGeneric(int position, GenericViewHolder holderGeneric) {
        PKPass pass = dataList.get(position);
        String json = pass.getJson();
        String id = pass.getId();
        String sDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+id+"/";
        try {
            // Each getString, getJSONObject and getJSONArray below throws JSONException when its
            // key is missing. getJSONObject(i) also throws when the array has fewer than i+1
            // entries. In either case the outer catch ends the bind at that step.
            JSONObject jsonObject = new JSONObject(json);
            String logoText = jsonObject.getString("logoText");
            String labelColor = jsonObject.getString("labelColor");
            String foregroundColor = jsonObject.getString("foregroundColor");
            String backgroundColor = jsonObject.getString("backgroundColor");

            // Only index 0 of each field array is read here, so any further entries are ignored.
            JSONObject genericObject = jsonObject.getJSONObject("generic");
            JSONArray headerFields = genericObject.getJSONArray("headerFields");
            // Header index 0 gets colours only; no alignment is applied to it.
            JSONObject headerFieldObject = headerFields.getJSONObject(0);
            String headerLabel = headerFieldObject.getString("label");
            String headerValue = headerFieldObject.getString("value");

            // Colours are converted from the pass's strings through ColorHelper each time they are
            // used. The background is set on the custom pass view found by R.id.passView.
            holderGeneric.passView.setPassBackgroundColor(ColorHelper.stringToRGB(backgroundColor));

            holderGeneric.logoLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderGeneric.logoLabel.setText(logoText);

            // Glide loads the file asynchronously and ties the request to the context's lifecycle.
            // This call is reached only if the header field parsed.
            Glide.with(context).load(sDir + "logo@2x.png").into(holderGeneric.logoImage);

            holderGeneric.headerLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderGeneric.headerLabel.setText(headerLabel);

            holderGeneric.headerValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderGeneric.headerValueLabel.setText(headerValue);

            // The primary textAlignment goes through PassHelper and is passed to setGravity on the
            // value view only; the label view keeps the gravity from its layout.
            JSONArray primaryFields = genericObject.getJSONArray("primaryFields");
            JSONObject primaryFieldObject = primaryFields.getJSONObject(0);
            String primaryLabel = primaryFieldObject.getString("label");
            String primaryValue = primaryFieldObject.getString("value");
            String primaryAlignment = primaryFieldObject.getString("textAlignment");

            holderGeneric.primaryLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderGeneric.primaryLabel.setText(primaryLabel);

            holderGeneric.primaryValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderGeneric.primaryValueLabel.setGravity(PassHelper.getTextAlignment(primaryAlignment));
            holderGeneric.primaryValueLabel.setText(primaryValue);

            // The thumbnail is requested after the primary row, so a pass with no primaryFields
            // also ends up with no thumbnail and no footer.
            Glide.with(context).load(sDir + "thumbnail@2x.png").into(holderGeneric.thumbnailImage);

            // The auxiliary row is parsed before the secondary row, so a missing auxiliaryFields
            // array also leaves the secondary row and the footer unbound.
            JSONArray auxiliaryFields = genericObject.getJSONArray("auxiliaryFields");
            JSONObject auxiliaryFieldObject = auxiliaryFields.getJSONObject(0);
            String auxiliaryLabel = auxiliaryFieldObject.getString("label");
            String auxiliaryValue = auxiliaryFieldObject.getString("value");
            String auxiliaryAlignment = auxiliaryFieldObject.getString("textAlignment");

            holderGeneric.auxLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderGeneric.auxLabel.setText(auxiliaryLabel);

            holderGeneric.auxValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderGeneric.auxValueLabel.setGravity(PassHelper.getTextAlignment(auxiliaryAlignment));
            holderGeneric.auxValueLabel.setText(auxiliaryValue);

            // Here the gravity is set after the text, which gives the same result as the order
            // used on the other rows.
            JSONArray secondaryFields = genericObject.getJSONArray("secondaryFields");
            JSONObject secondaryFieldObject = secondaryFields.getJSONObject(0);
            String secondaryLabel = secondaryFieldObject.getString("label");
            String secondaryValue = secondaryFieldObject.getString("value");
            String secondaryAlignment = secondaryFieldObject.getString("textAlignment");

            holderGeneric.secondaryLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderGeneric.secondaryLabel.setText(secondaryLabel);

            holderGeneric.secondaryValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderGeneric.secondaryValueLabel.setText(secondaryValue);
            holderGeneric.secondaryValueLabel.setGravity(PassHelper.getTextAlignment(secondaryAlignment));

            // The footer is the last step, so it is requested only when every field above parsed.
            Glide.with(context).load(sDir + "footer@2x.png").into(holderGeneric.footerImage);

        } catch (Exception ex) {
            // Catches any exception from parsing or binding and only prints it, then returns
            // quietly. Views not yet reached keep whatever they showed before this bind.
            ex.printStackTrace();
        }
    }

    /**
     * Binds a boarding pass: two primary rows, five auxiliary rows, four secondary rows, the
     * footer image and the barcode in the pass's format.
     */
    private void bindBoarding(int position, BoardingViewHolder holderBoarding) {
        PKPass pass = dataList.get(position);
        String json = pass.getJson();
        String id = pass.getId();
        // Same per-pass folder as in bindGeneric: storage root, pass id, then a slash.
        String sDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+id+"/";
        try {
            JSONObject jsonObject = new JSONObject(json);
            String logoText = jsonObject.getString("logoText");
            String labelColor = jsonObject.getString("labelColor");
            String foregroundColor = jsonObject.getString("foregroundColor");
            String backgroundColor = jsonObject.getString("backgroundColor");

            // Fields come from the "boardingPass" object. Unlike the generic binding, this one
            // reads fixed indexes deeper into several arrays.
            JSONObject boardingObject = jsonObject.getJSONObject("boardingPass");
            JSONArray headerFields = boardingObject.getJSONArray("headerFields");
            JSONObject headerFieldObject = headerFields.getJSONObject(0);
            String headerLabel = headerFieldObject.getString("label");
            String headerValue = headerFieldObject.getString("value");

            holderBoarding.passView.setPassBackgroundColor(ColorHelper.stringToRGB(backgroundColor));

            holderBoarding.logoLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.logoLabel.setText(logoText);

            Glide.with(context).load(sDir + "logo@2x.png").into(holderBoarding.logoImage);

            holderBoarding.headerLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.headerLabel.setText(headerLabel);

            holderBoarding.headerValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.headerValueLabel.setText(headerValue);

            JSONArray primaryFields = boardingObject.getJSONArray("primaryFields");
            JSONObject primaryFieldObject = primaryFields.getJSONObject(0);
            String primaryLabel = primaryFieldObject.getString("label");
            String primaryValue = primaryFieldObject.getString("value");
            String primaryAlignment = primaryFieldObject.getString("textAlignment");

            holderBoarding.primaryLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            // On primary rows the alignment is applied to both the label and the value, so each
            // pair lines up on the same side.
            holderBoarding.primaryLabel.setGravity(PassHelper.getTextAlignment(primaryAlignment));
            holderBoarding.primaryLabel.setText(primaryLabel);

            holderBoarding.primaryValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.primaryValueLabel.setGravity(PassHelper.getTextAlignment(primaryAlignment));
            holderBoarding.primaryValueLabel.setText(primaryValue);

            // Reads the second primary entry at index 1. A boarding pass with only one primary
            // field throws here, and nothing after it is bound, including the barcode.
            JSONObject primaryFieldObject2 = primaryFields.getJSONObject(1);
            String primaryLabel2 = primaryFieldObject2.getString("label");
            String primaryValue2 = primaryFieldObject2.getString("value");
            String primaryAlignment2 = primaryFieldObject2.getString("textAlignment");

            holderBoarding.primaryLabel2.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.primaryLabel2.setGravity(PassHelper.getTextAlignment(primaryAlignment2));
            holderBoarding.primaryLabel2.setText(primaryLabel2);

            holderBoarding.primaryValueLabel2.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.primaryValueLabel2.setGravity(PassHelper.getTextAlignment(primaryAlignment2));
            holderBoarding.primaryValueLabel2.setText(primaryValue2);

            // Auxiliary indexes 0 through 4 all follow one pattern: label in labelColor, value in
            // foregroundColor with the field's alignment as gravity. The array must therefore hold
            // at least five entries.
            JSONArray auxiliaryFields = boardingObject.getJSONArray("auxiliaryFields");
            JSONObject auxiliaryFieldObject = auxiliaryFields.getJSONObject(0);
            String auxiliaryLabel = auxiliaryFieldObject.getString("label");
            String auxiliaryValue = auxiliaryFieldObject.getString("value");
            String auxiliaryAlignment = auxiliaryFieldObject.getString("textAlignment");

            holderBoarding.auxLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.auxLabel.setText(auxiliaryLabel);

            holderBoarding.auxValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.auxValueLabel.setGravity(PassHelper.getTextAlignment(auxiliaryAlignment));
            holderBoarding.auxValueLabel.setText(auxiliaryValue);

            JSONObject auxiliaryFieldObject2 = auxiliaryFields.getJSONObject(1);
            String auxiliaryLabel2 = auxiliaryFieldObject2.getString("label");
            String auxiliaryValue2 = auxiliaryFieldObject2.getString("value");
            String auxiliaryAlignment2 = auxiliaryFieldObject2.getString("textAlignment");

            holderBoarding.auxLabel2.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.auxLabel2.setText(auxiliaryLabel2);

            holderBoarding.auxValueLabel2.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.auxValueLabel2.setGravity(PassHelper.getTextAlignment(auxiliaryAlignment2));
            holderBoarding.auxValueLabel2.setText(auxiliaryValue2);

            JSONObject auxiliaryFieldObject3 = auxiliaryFields.getJSONObject(2);
            String auxiliaryLabel3 = auxiliaryFieldObject3.getString("label");
            String auxiliaryValue3 = auxiliaryFieldObject3.getString("value");
            String auxiliaryAlignment3 = auxiliaryFieldObject3.getString("textAlignment");

            holderBoarding.auxLabel3.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.auxLabel3.setText(auxiliaryLabel3);

            holderBoarding.auxValueLabel3.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.auxValueLabel3.setGravity(PassHelper.getTextAlignment(auxiliaryAlignment3));
            holderBoarding.auxValueLabel3.setText(auxiliaryValue3);

            JSONObject auxiliaryFieldObject4 = auxiliaryFields.getJSONObject(3);
            String auxiliaryLabel4 = auxiliaryFieldObject4.getString("label");
            String auxiliaryValue4 = auxiliaryFieldObject4.getString("value");
            String auxiliaryAlignment4 = auxiliaryFieldObject4.getString("textAlignment");

            holderBoarding.auxLabel4.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.auxLabel4.setText(auxiliaryLabel4);

            holderBoarding.auxValueLabel4.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.auxValueLabel4.setGravity(PassHelper.getTextAlignment(auxiliaryAlignment4));
            holderBoarding.auxValueLabel4.setText(auxiliaryValue4);

            // Index 4 is the last auxiliary entry read; a sixth or later entry is ignored.
            JSONObject auxiliaryFieldObject5 = auxiliaryFields.getJSONObject(4);
            String auxiliaryLabel5 = auxiliaryFieldObject5.getString("label");
            String auxiliaryValue5 = auxiliaryFieldObject5.getString("value");
            String auxiliaryAlignment5 = auxiliaryFieldObject5.getString("textAlignment");

            holderBoarding.auxLabel5.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.auxLabel5.setText(auxiliaryLabel5);

            holderBoarding.auxValueLabel5.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.auxValueLabel5.setGravity(PassHelper.getTextAlignment(auxiliaryAlignment5));
            holderBoarding.auxValueLabel5.setText(auxiliaryValue5);

            // Secondary indexes 0 through 3 need at least four entries. As on the auxiliary rows,
            // the alignment affects only the value view.
            JSONArray secondaryFields = boardingObject.getJSONArray("secondaryFields");
            JSONObject secondaryFieldObject = secondaryFields.getJSONObject(0);
            String secondaryLabel = secondaryFieldObject.getString("label");
            String secondaryValue = secondaryFieldObject.getString("value");
            String secondaryAlignment = secondaryFieldObject.getString("textAlignment");

            holderBoarding.secondaryLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.secondaryLabel.setText(secondaryLabel);

            holderBoarding.secondaryValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.secondaryValueLabel.setText(secondaryValue);
            holderBoarding.secondaryValueLabel.setGravity(PassHelper.getTextAlignment(secondaryAlignment));


            JSONObject secondaryFieldObject2 = secondaryFields.getJSONObject(1);
            String secondaryLabel2 = secondaryFieldObject2.getString("label");
            String secondaryValue2 = secondaryFieldObject2.getString("value");
            String secondaryAlignment2 = secondaryFieldObject2.getString("textAlignment");

            holderBoarding.secondaryLabel2.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.secondaryLabel2.setText(secondaryLabel2);

            holderBoarding.secondaryValueLabel2.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.secondaryValueLabel2.setText(secondaryValue2);
            holderBoarding.secondaryValueLabel2.setGravity(PassHelper.getTextAlignment(secondaryAlignment2));

            JSONObject secondaryFieldObject3 = secondaryFields.getJSONObject(2);
            String secondaryLabel3 = secondaryFieldObject3.getString("label");
            String secondaryValue3 = secondaryFieldObject3.getString("value");
            String secondaryAlignment3 = secondaryFieldObject3.getString("textAlignment");

            holderBoarding.secondaryLabel3.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.secondaryLabel3.setText(secondaryLabel3);

            holderBoarding.secondaryValueLabel3.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.secondaryValueLabel3.setText(secondaryValue3);
            holderBoarding.secondaryValueLabel3.setGravity(PassHelper.getTextAlignment(secondaryAlignment3));

            JSONObject secondaryFieldObject4 = secondaryFields.getJSONObject(3);
            String secondaryLabel4 = secondaryFieldObject4.getString("label");
            String secondaryValue4 = secondaryFieldObject4.getString("value");
            String secondaryAlignment4 = secondaryFieldObject4.getString("textAlignment");

            holderBoarding.secondaryLabel4.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderBoarding.secondaryLabel4.setText(secondaryLabel4);

            holderBoarding.secondaryValueLabel4.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderBoarding.secondaryValueLabel4.setText(secondaryValue4);
            holderBoarding.secondaryValueLabel4.setGravity(PassHelper.getTextAlignment(secondaryAlignment4));


            // The footer is requested only after all eleven primary, auxiliary and secondary rows
            // parsed.
            Glide.with(context).load(sDir + "footer@2x.png").into(holderBoarding.footerImage);

            // The barcode object sits at the top level of the pass JSON, not under "boardingPass".
            // Its "message" becomes the caption here, while the coupon and store bindings read
            // "altText".
            JSONObject barcode = jsonObject.getJSONObject("barcode");
            String barcodeFormat = barcode.getString("format");
            String barcodeValue = barcode.getString("value");
            String barcodeLabel = barcode.getString("message");

            // Uses the journeyapps BarcodeEncoder, whereas the coupon and store bindings call
            // ZXing's MultiFormatWriter directly. Both return a BitMatrix, which is drawn the same
            // way below.
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            try {
                // The value is encoded as written, in the pass's format, 512 wide and 128 high.
                BitMatrix bitMatrix = barcodeEncoder.encode(
                        barcodeValue,
                        Barcode.getFormatFromString(barcodeFormat),
                        512,
                        128);

                // Width and height are read back from the matrix, so the bitmap matches whatever
                // the encoder returned. At the requested 512x128 that is 65,536 pixels, or 128 KB
                // at two bytes per pixel.
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha channel and uses two bytes per pixel, which is enough for
                // black and white modules.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                // Fills the bitmap one setPixel call at a time, column by column: a set matrix bit
                // becomes black and a clear bit becomes white.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                holderBoarding.barcodeImage.setImageBitmap(bmp);

            } catch (WriterException e) {
                // An encode failure, such as a value the chosen format cannot hold, only skips the
                // image. The caption below is still set because it lies outside this inner try.
                e.printStackTrace();
            }

            // Runs whether or not encoding succeeded; a missing "message" key would already have
            // ended the bind before the encoder was created.
            holderBoarding.barcodeLabel.setText(barcodeLabel);
        } catch (Exception ex) {
            // Any JSON failure above lands here, so the barcode is drawn only for passes that have
            // every field read before it.
            ex.printStackTrace();
        }
    }

    /**
     * Binds a coupon: one header, one secondary row, the strip image and the barcode.
     */
    private void bindCoupon(int position, CouponViewHolder holderCoupon) {
        PKPass pass = dataList.get(position);
        String json = pass.getJson();
        String id = pass.getId();
        String sDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+id+"/";
        try {
            // Parsing starts over from the raw JSON string on every bind; nothing parsed is kept
            // on the pass or the holder.
            JSONObject jsonObject = new JSONObject(json);
            String logoText = jsonObject.getString("logoText");
            String labelColor = jsonObject.getString("labelColor");
            String foregroundColor = jsonObject.getString("foregroundColor");
            String backgroundColor = jsonObject.getString("backgroundColor");

            // Coupon fields sit under "coupon". Only header index 0 and secondary index 0 are
            // read; no primary or auxiliary array is looked up.
            JSONObject couponObject = jsonObject.getJSONObject("coupon");
            JSONArray headerFields = couponObject.getJSONArray("headerFields");
            JSONObject headerFieldObject = headerFields.getJSONObject(0);
            String headerLabel = headerFieldObject.getString("label");
            String headerValue = headerFieldObject.getString("value");

            holderCoupon.passView.setPassBackgroundColor(ColorHelper.stringToRGB(backgroundColor));

            holderCoupon.logoLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderCoupon.logoLabel.setText(logoText);

            Glide.with(context).load(sDir + "logo@2x.png").into(holderCoupon.logoImage);

            holderCoupon.headerLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderCoupon.headerLabel.setText(headerLabel);

            holderCoupon.headerValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderCoupon.headerValueLabel.setText(headerValue);

            // The strip image goes into the holder's thumbnailImage view. It is requested before
            // secondaryFields is parsed, so it appears even when the secondary row fails.
            Glide.with(context).load(sDir + "strip@2x.png").into(holderCoupon.thumbnailImage);

            JSONArray secondaryFields = couponObject.getJSONArray("secondaryFields");
            JSONObject secondaryFieldObject = secondaryFields.getJSONObject(0);
            String secondaryLabel = secondaryFieldObject.getString("label");
            String secondaryValue = secondaryFieldObject.getString("value");
            String secondaryAlignment = secondaryFieldObject.getString("textAlignment");

            holderCoupon.secondaryLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderCoupon.secondaryLabel.setText(secondaryLabel);

            holderCoupon.secondaryValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderCoupon.secondaryValueLabel.setText(secondaryValue);
            holderCoupon.secondaryValueLabel.setGravity(PassHelper.getTextAlignment(secondaryAlignment));

            // The caption comes from "altText", while bindBoarding reads "message" instead.
            JSONObject barcode = jsonObject.getJSONObject("barcode");
            String barcodeFormat = barcode.getString("format");
            String barcodeValue = barcode.getString("value");
            String barcodeLabel = barcode.getString("altText");

            // A new writer is created on each bind; nothing is shared between rows.
            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                // The value is encoded as written, in the pass's format, requested at 384x384.
                BitMatrix bitMatrix = writer.encode(
                        barcodeValue,
                        Barcode.getFormatFromString(barcodeFormat),
                        384,
                        384);

                // At the requested 384x384, the bitmap is 147,456 pixels, or 288 KB in RGB_565,
                // when the writer returns the requested size.
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                holderCoupon.barcodeImage.setImageBitmap(bmp);

            } catch (WriterException ex) {
                ex.printStackTrace();
            }

            // Set after the inner try, so a failed encode still leaves the caption in place.
            holderCoupon.barcodeLabel.setText(barcodeLabel);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds an event ticket from "eventTicket": header index 0, secondary indexes 0 and 1,
     * auxiliary index 0, the logo and the strip image. No barcode is drawn, and the event holder
     * has no barcode views.
     */
    private void bindEvent(int position, EventViewHolder holderEvent) {
        PKPass pass = dataList.get(position);
        String json = pass.getJson();
        String id = pass.getId();
        String sDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+id+"/";
        try {
            JSONObject jsonObject = new JSONObject(json);
            String logoText = jsonObject.getString("logoText");
            String labelColor = jsonObject.getString("labelColor");
            String foregroundColor = jsonObject.getString("foregroundColor");
            String backgroundColor = jsonObject.getString("backgroundColor");

            // Secondary rows are parsed before the auxiliary row here. A pass with only one
            // secondary field therefore also leaves the auxiliary row unbound.
            JSONObject eventObject = jsonObject.getJSONObject("eventTicket");
            JSONArray headerFields = eventObject.getJSONArray("headerFields");
            JSONObject headerFieldObject = headerFields.getJSONObject(0);
            String headerLabel = headerFieldObject.getString("label");
            String headerValue = headerFieldObject.getString("value");

            holderEvent.passView.setPassBackgroundColor(ColorHelper.stringToRGB(backgroundColor));

            holderEvent.logoLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderEvent.logoLabel.setText(logoText);

            Glide.with(context).load(sDir + "logo@2x.png").into(holderEvent.logoImage);

            holderEvent.headerLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderEvent.headerLabel.setText(headerLabel);

            holderEvent.headerValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderEvent.headerValueLabel.setText(headerValue);


            // As in the coupon binding, the strip goes into thumbnailImage, and it is requested
            // before any secondary or auxiliary field is parsed.
            Glide.with(context).load(sDir + "strip@2x.png").into(holderEvent.thumbnailImage);

            JSONArray secondaryFields = eventObject.getJSONArray("secondaryFields");
            JSONObject secondaryFieldObject = secondaryFields.getJSONObject(0);
            String secondaryLabel = secondaryFieldObject.getString("label");
            String secondaryValue = secondaryFieldObject.getString("value");
            String secondaryAlignment = secondaryFieldObject.getString("textAlignment");

            holderEvent.secondaryLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderEvent.secondaryLabel.setText(secondaryLabel);

            holderEvent.secondaryValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderEvent.secondaryValueLabel.setText(secondaryValue);
            holderEvent.secondaryValueLabel.setGravity(PassHelper.getTextAlignment(secondaryAlignment));

            // secondaryFields must hold at least two entries, or the bind stops here.
            JSONObject secondaryFieldObject2 = secondaryFields.getJSONObject(1);
            String secondaryLabel2 = secondaryFieldObject2.getString("label");
            String secondaryValue2 = secondaryFieldObject2.getString("value");
            String secondaryAlignment2 = secondaryFieldObject2.getString("textAlignment");

            holderEvent.secondaryLabel2.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderEvent.secondaryLabel2.setText(secondaryLabel2);

            holderEvent.secondaryValueLabel2.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderEvent.secondaryValueLabel2.setText(secondaryValue2);
            holderEvent.secondaryValueLabel2.setGravity(PassHelper.getTextAlignment(secondaryAlignment2));


            // Only the first auxiliary entry is read, and it is the last step of this bind.
            JSONArray auxiliaryFields = eventObject.getJSONArray("auxiliaryFields");
            JSONObject auxiliaryFieldObject = auxiliaryFields.getJSONObject(0);
            String auxiliaryLabel = auxiliaryFieldObject.getString("label");
            String auxiliaryValue = auxiliaryFieldObject.getString("value");
            String auxiliaryAlignment = auxiliaryFieldObject.getString("textAlignment");

            holderEvent.auxLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderEvent.auxLabel.setText(auxiliaryLabel);

            holderEvent.auxValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderEvent.auxValueLabel.setGravity(PassHelper.getTextAlignment(auxiliaryAlignment));
            holderEvent.auxValueLabel.setText(auxiliaryValue);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds a store card: one header, four secondary rows, the strip image and the barcode.
     */
    private void bindStore(int position, StoreViewHolder holderStore) {
        PKPass pass = dataList.get(position);
        String json = pass.getJson();
        String id = pass.getId();
        String sDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+id+"/";
        try {
            JSONObject jsonObject = new JSONObject(json);
            String logoText = jsonObject.getString("logoText");
            String labelColor = jsonObject.getString("labelColor");
            String foregroundColor = jsonObject.getString("foregroundColor");
            String backgroundColor = jsonObject.getString("backgroundColor");

            // Store fields sit under "storeCard". The header and secondary rows follow the same
            // colour and alignment rules as the other bindings.
            JSONObject storeObject = jsonObject.getJSONObject("storeCard");
            JSONArray headerFields = storeObject.getJSONArray("headerFields");
            JSONObject headerFieldObject = headerFields.getJSONObject(0);
            String headerLabel = headerFieldObject.getString("label");
            String headerValue = headerFieldObject.getString("value");

            holderStore.passView.setPassBackgroundColor(ColorHelper.stringToRGB(backgroundColor));

            holderStore.logoLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderStore.logoLabel.setText(logoText);

            Glide.with(context).load(sDir + "logo@2x.png").into(holderStore.logoImage);

            holderStore.headerLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderStore.headerLabel.setText(headerLabel);

            holderStore.headerValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderStore.headerValueLabel.setText(headerValue);

            // The strip goes into thumbnailImage and is requested before secondaryFields is
            // parsed.
            Glide.with(context).load(sDir + "strip@2x.png").into(holderStore.thumbnailImage);

            // Four secondary entries are read, at indexes 0 to 3. A shorter array ends the bind at
            // the first missing index, before the barcode is reached.
            JSONArray secondaryFields = storeObject.getJSONArray("secondaryFields");
            JSONObject secondaryFieldObject = secondaryFields.getJSONObject(0);
            String secondaryLabel = secondaryFieldObject.getString("label");
            String secondaryValue = secondaryFieldObject.getString("value");
            String secondaryAlignment = secondaryFieldObject.getString("textAlignment");

            holderStore.secondaryLabel.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderStore.secondaryLabel.setText(secondaryLabel);

            holderStore.secondaryValueLabel.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderStore.secondaryValueLabel.setText(secondaryValue);
            holderStore.secondaryValueLabel.setGravity(PassHelper.getTextAlignment(secondaryAlignment));

            JSONObject secondaryFieldObject2 = secondaryFields.getJSONObject(1);
            String secondaryLabel2 = secondaryFieldObject2.getString("label");
            String secondaryValue2 = secondaryFieldObject2.getString("value");
            String secondaryAlignment2 = secondaryFieldObject2.getString("textAlignment");

            holderStore.secondaryLabel2.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderStore.secondaryLabel2.setText(secondaryLabel2);

            holderStore.secondaryValueLabel2.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderStore.secondaryValueLabel2.setText(secondaryValue2);
            holderStore.secondaryValueLabel2.setGravity(PassHelper.getTextAlignment(secondaryAlignment2));

            JSONObject secondaryFieldObject3 = secondaryFields.getJSONObject(2);
            String secondaryLabel3 = secondaryFieldObject3.getString("label");
            String secondaryValue3 = secondaryFieldObject3.getString("value");
            String secondaryAlignment3 = secondaryFieldObject3.getString("textAlignment");

            holderStore.secondaryLabel3.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderStore.secondaryLabel3.setText(secondaryLabel3);

            holderStore.secondaryValueLabel3.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderStore.secondaryValueLabel3.setText(secondaryValue3);
            holderStore.secondaryValueLabel3.setGravity(PassHelper.getTextAlignment(secondaryAlignment3));


            JSONObject secondaryFieldObject4 = secondaryFields.getJSONObject(3);
            String secondaryLabel4 = secondaryFieldObject4.getString("label");
            String secondaryValue4 = secondaryFieldObject4.getString("value");
            String secondaryAlignment4 = secondaryFieldObject4.getString("textAlignment");

            holderStore.secondaryLabel4.setTextColor(ColorHelper.stringToRGB(labelColor));
            holderStore.secondaryLabel4.setText(secondaryLabel4);

            holderStore.secondaryValueLabel4.setTextColor(ColorHelper.stringToRGB(foregroundColor));
            holderStore.secondaryValueLabel4.setText(secondaryValue4);
            holderStore.secondaryValueLabel4.setGravity(PassHelper.getTextAlignment(secondaryAlignment4));

            // As in bindCoupon, the caption comes from "altText".
            JSONObject barcode = jsonObject.getJSONObject("barcode");
            String barcodeFormat = barcode.getString("format");
            String barcodeValue = barcode.getString("value");
            String barcodeLabel = barcode.getString("altText");

            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                // The store card asks for a larger barcode, 512x512, in the pass's format. In
                // RGB_565 that is 262,144 pixels, or 512 KB per bind.
                BitMatrix bitMatrix = writer.encode(
                        barcodeValue,
                        Barcode.getFormatFromString(barcodeFormat),
                        512,
                        512);

                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                holderStore.barcodeImage.setImageBitmap(bmp);

            } catch (WriterException ex) {
                ex.printStackTrace();
            }

            // Set outside the inner try, so a failed encode still leaves the caption.
            holderStore.barcodeLabel.setText(barcodeLabel);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inner, non-static holder for item_pass_generic, so each instance keeps a reference to its
     * adapter. Its fields are public so that bindGeneric can write to them directly.
     */
    public class GenericViewHolder extends RecyclerView.ViewHolder {

        public GenericView passView;
        public TextView headerLabel;
        public TextView headerValueLabel;
        public TextView primaryLabel;
        public TextView primaryValueLabel;
        public TextView auxLabel;
        public TextView auxValueLabel;
        public TextView secondaryLabel;
        public TextView secondaryValueLabel;
        public TextView logoLabel;

        public ImageView logoImage;
        public ImageView thumbnailImage;
        public ImageView footerImage;

        public GenericViewHolder(View itemView) {
            super(itemView);

            // Each lookup runs once per inflated view. Every later bind reuses these references
            // for whichever pass the holder is showing.
            passView = itemView.findViewById(R.id.passView);

            logoLabel = itemView.findViewById(R.id.logoLabel);
            logoImage = itemView.findViewById(R.id.logoImage);

            primaryLabel = itemView.findViewById(R.id.primaryLabel);
            primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);

            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);

            footerImage = itemView.findViewById(R.id.footerImage);
        }
    }

    /**
     * Holder for item_pass_boarding. The numbered fields follow the indexes bindBoarding reads:
     * suffix 2 holds index 1, and so on up to auxiliary index 4.
     */
    public class BoardingViewHolder extends RecyclerView.ViewHolder {

        public GenericView passView;
        public TextView headerLabel;
        public TextView headerValueLabel;
        public TextView primaryLabel;
        public TextView primaryValueLabel;
        public TextView primaryLabel2;
        public TextView primaryValueLabel2;
        public TextView auxLabel;
        public TextView auxValueLabel;
        public TextView auxLabel2;
        public TextView auxValueLabel2;
        public TextView auxLabel3;
        public TextView auxValueLabel3;
        public TextView auxLabel4;
        public TextView auxValueLabel4;
        public TextView auxLabel5;
        public TextView auxValueLabel5;

        public TextView secondaryLabel;
        public TextView secondaryValueLabel;
        public TextView secondaryLabel2;
        public TextView secondaryValueLabel2;
        public TextView secondaryLabel3;
        public TextView secondaryValueLabel3;
        public TextView secondaryLabel4;
        public TextView secondaryValueLabel4;

        public TextView logoLabel;
        public ImageView barcodeImage;
        public TextView barcodeLabel;

        public ImageView logoImage;
        public ImageView footerImage;

        public BoardingViewHolder(View itemView) {
            super(itemView);

            passView = itemView.findViewById(R.id.passView);

            logoLabel = itemView.findViewById(R.id.logoLabel);
            logoImage = itemView.findViewById(R.id.logoImage);

            primaryLabel = itemView.findViewById(R.id.primaryLabel);
            primaryValueLabel = itemView.findViewById(R.id.primaryValueLabel);

            primaryLabel2 = itemView.findViewById(R.id.primaryLabel2);
            primaryValueLabel2 = itemView.findViewById(R.id.primaryValueLabel2);

            footerImage = itemView.findViewById(R.id.footerImage);

            barcodeImage = itemView.findViewById(R.id.barcodeImage);

            barcodeLabel = itemView.findViewById(R.id.barcodeLabel);


        }
    }

    /**
     * Holder for item_pass_coupon. Its passView is a CouponView rather than the GenericView used
     * by the generic and store holders, so setPassBackgroundColor resolves on that class.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {

        public CouponView passView;
        public TextView headerLabel;
        public TextView headerValueLabel;

        public TextView secondaryLabel;
        public TextView secondaryValueLabel;

        public TextView logoLabel;

        public ImageView logoImage;
        public ImageView thumbnailImage;

        public ImageView barcodeImage;
        public TextView barcodeLabel;

        public CouponViewHolder(View itemView) {
            super(itemView);

            passView = itemView.findViewById(R.id.passView);

            logoLabel = itemView.findViewById(R.id.logoLabel);
            logoImage = itemView.findViewById(R.id.logoImage);

            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);

            barcodeImage = itemView.findViewById(R.id.barcodeImage);

            barcodeLabel = itemView.findViewById(R.id.barcodeLabel);

        }
    }

    /**
     * Holder for item_pass_event_strip, with an EventTicketView as its passView. It has no barcode
     * views, which matches bindEvent.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {

        public EventTicketView passView;
        public TextView headerLabel;
        public TextView headerValueLabel;

        public TextView secondaryLabel;
        public TextView secondaryValueLabel;
        public TextView secondaryLabel2;
        public TextView secondaryValueLabel2;

        public TextView auxLabel;
        public TextView auxValueLabel;

        public TextView logoLabel;

        public ImageView logoImage;
        public ImageView thumbnailImage;

        public EventViewHolder(View itemView) {
            super(itemView);

            passView = itemView.findViewById(R.id.passView);

            logoLabel = itemView.findViewById(R.id.logoLabel);
            logoImage = itemView.findViewById(R.id.logoImage);

            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);

        }
    }

    /**
     * Holder for item_pass_store. It reuses GenericView for its passView, and its thumbnailImage
     * receives the strip image.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {

        public GenericView passView;
        public TextView headerLabel;
        public TextView headerValueLabel;
        public TextView secondaryLabel;
        public TextView secondaryValueLabel;
        public TextView secondaryLabel2;
        public TextView secondaryValueLabel2;
        public TextView secondaryLabel3;
        public TextView secondaryValueLabel3;
        public TextView secondaryLabel4;
        public TextView secondaryValueLabel4;

        public TextView logoLabel;

        public ImageView logoImage;
        public ImageView thumbnailImage;

        public ImageView barcodeImage;
        public TextView barcodeLabel;

        public StoreViewHolder(View itemView) {
            super(itemView);

            passView = itemView.findViewById(R.id.passView);

            logoLabel = itemView.findViewById(R.id.logoLabel);
            logoImage = itemView.findViewById(R.id.logoImage);

            thumbnailImage = itemView.findViewById(R.id.thumbnailImage);
            barcodeImage = itemView.findViewById(R.id.barcodeImage);
            barcodeLabel = itemView.findViewById(R.id.barcodeLabel);
        }
    }

}
