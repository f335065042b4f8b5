package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.ParsePassFields;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PassFieldsModel;
import co.norvirel.mywallet.model.PassModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Keeps no pass state between calls, only the callback, so one instance can build sections for
 * many passes in turn.
 */
public class PrimaryFieldsPresenter {

    /**
     * Receives every inflated view; each builder calls it unconditionally, so it must be non-null.
     */
    private PrimaryFieldsPresenterCallback primaryFieldsPresenterCallback;

    public PrimaryFieldsPresenter(PrimaryFieldsPresenterCallback primaryFieldsPresenterCallback) {
        this.primaryFieldsPresenterCallback = primaryFieldsPresenterCallback;
    }

    /**
     * Fills up to two primary fields side by side: entry 0 goes to the first label/value pair and
     * entry 1 to the second. Each pair is filled only when the parsed list is long enough, so with
     * one field the second pair keeps whatever the layout defines. Both texts are first passed
     * through PassHelper.getLocalizeString with path_file; then labels are uppercased and values
     * keep their case.
     */
    public void onPrimaryFirldsBoarding(Context context, PassModel passModel, String path_file, JSONObject jsonObjectPath, boolean isHeader) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_primary_boarding, null);
        TextView txtPrimaryBoardingLabel = view.findViewById(R.id.primaryLabel);
        TextView txtPrimaryBoardingValue = view.findViewById(R.id.primaryValueLabel);
        TextView txtPrimaryBoardingLabel2 = view.findViewById(R.id.primaryLabel2);
        TextView txtPrimaryBoardingValue2 = view.findViewById(R.id.primaryValueLabel2);
        ImageView transitTypeImage = view.findViewById(R.id.transitTypeImage);

        // The transit icon is set from the pass's transit type and tinted with the label colour
        // whether or not any primary field exists.
        transitTypeImage.setImageResource(PassHelper.getTransitTypeImage(passModel.getTransitType()));
        transitTypeImage.setColorFilter(passModel.getLabelcolor());
        // The gate parses with jsonObjectPath, while the list below is parsed again from the raw
        // string alone, so each index is still guarded by its own size check.
        if (checkPassField(passModel.getPrimaryFields(), passModel, jsonObjectPath)) {
            ArrayList<PassFieldsModel> sArrayList = new ParsePassFields().getPassFields(passModel.getPrimaryFields());
            if (sArrayList.size() > 0) {
                String mLabel = PassHelper.getLocalizeString(path_file, sArrayList.get(0).getLabel());
                String mValue = PassHelper.getLocalizeString(path_file, sArrayList.get(0).getValue());
                // The resulting string is passed straight to PassHelper.getTextAlignment, which
                // picks one gravity shared by label and value.
                String align = sArrayList.get(0).getTextAlignment().equals("") ? "" : sArrayList.get(0).getTextAlignment();
                txtPrimaryBoardingLabel.setTextColor(passModel.getLabelcolor());
                txtPrimaryBoardingLabel.setGravity(PassHelper.getTextAlignment(align));
                txtPrimaryBoardingLabel.setText(mLabel.toUpperCase());

                txtPrimaryBoardingValue.setTextColor(passModel.getForegroundcolor());
                txtPrimaryBoardingValue.setGravity(PassHelper.getTextAlignment(align));
                txtPrimaryBoardingValue.setText(mValue);

            }
            if (sArrayList.size() > 1) {
                String mLabel2 = PassHelper.getLocalizeString(path_file, sArrayList.get(1).getLabel());
                String mValue2 = PassHelper.getLocalizeString(path_file, sArrayList.get(1).getValue());
                String align = sArrayList.get(1).getTextAlignment().equals("") ? "" : sArrayList.get(1).getTextAlignment();
                txtPrimaryBoardingLabel2.setTextColor(passModel.getLabelcolor());
                txtPrimaryBoardingLabel2.setGravity(PassHelper.getTextAlignment(align));
                txtPrimaryBoardingLabel2.setText(mLabel2.toUpperCase());

                txtPrimaryBoardingValue2.setTextColor(passModel.getForegroundcolor());
                txtPrimaryBoardingValue2.setGravity(PassHelper.getTextAlignment(align));
                txtPrimaryBoardingValue2.setText(mValue2);

            }
        } else {

            // With no usable primary field all four texts are set to empty, clearing any text the
            // layout defines.
            txtPrimaryBoardingLabel.setText("");
            txtPrimaryBoardingValue.setText("");
            txtPrimaryBoardingLabel2.setText("");
            txtPrimaryBoardingValue2.setText("");

        }

        primaryFieldsPresenterCallback.onPrimaryFieldsPresenterLayout(view);
    }

    /**
     * Shows one primary field taken from the parse with jsonObjectPath; unlike the other styles,
     * label and value are neither localized nor uppercased. Index 0 is read on the strength of
     * checkPassField having found at least one entry.
     */
    public void onPrimaryFirldsGeneric(Context context, PassModel passModel, String path_file, JSONObject jsonObjectPath, boolean isHeader){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_primary_generic, null);
        TextView txtPrimaryGenericLabel = view.findViewById(R.id.primaryLabel);
        TextView txtPrimaryGenericValue = view.findViewById(R.id.primaryValueLabel);
        ImageView imgThumbnail = view.findViewById(R.id.thumbnailImage);

        if (checkPassField(passModel.getPrimaryFields(), passModel, jsonObjectPath)){
            ArrayList<PassFieldsModel> sArrayList = new ParsePassFields().getPassFields(passModel.getPrimaryFields(), jsonObjectPath);

            txtPrimaryGenericLabel.setText(sArrayList.get(0).getLabel());
            txtPrimaryGenericLabel.setGravity(PassHelper.getTextAlignment(sArrayList.get(0).getTextAlignment()));
            txtPrimaryGenericLabel.setTextColor(passModel.getLabelcolor());

            txtPrimaryGenericValue.setText(sArrayList.get(0).getValue());
            txtPrimaryGenericValue.setGravity(PassHelper.getTextAlignment(sArrayList.get(0).getTextAlignment()));
            txtPrimaryGenericValue.setTextColor(passModel.getForegroundcolor());

        } else {

            txtPrimaryGenericLabel.setText("");
            txtPrimaryGenericValue.setText("");
        }

        // decodeFile returns null for a missing or undecodable file; the thumbnail view is then
        // set to GONE so it takes no space in the layout.
        Bitmap bitmap = BitmapFactory.decodeFile(path_file + "thumbnail@2x.png");
        if (bitmap != null){
            imgThumbnail.setImageBitmap(bitmap);
        }else {

            imgThumbnail.setVisibility(View.GONE);
        }
        primaryFieldsPresenterCallback.onPrimaryFieldsPresenterLayout(view);
    }

    /**
     * In header mode only the header layout is inflated and handed over, with no pass data bound
     * to it; otherwise the store layout receives the first primary field and the strip image.
     */
    public void onPrimaryFirldsStorecard(Context context, PassModel passModel, String path_file, JSONObject jsonObjectPath, boolean isHeader){

        if (!isHeader){

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_primary_store, null);
            TextView txtStoreCardLabel = view.findViewById(R.id.primaryLabel);
            TextView txtStoreCardValue = view.findViewById(R.id.primaryValueLabel);
            ImageView imgThumbnail = view.findViewById(R.id.thumbnailImage);
            if (checkPassField(passModel.getPrimaryFields(), passModel, jsonObjectPath)) {
                ArrayList<PassFieldsModel> sArrayList = new ParsePassFields().getPassFields(passModel.getPrimaryFields());
                String mLabel = PassHelper.getLocalizeString(path_file, sArrayList.get(0).getLabel());
                String mValue = PassHelper.getLocalizeString(path_file, sArrayList.get(0).getValue());
                String align = sArrayList.get(0).getTextAlignment().equals("") ? "" : sArrayList.get(0).getTextAlignment();
                txtStoreCardLabel.setText(mLabel.toUpperCase());
                txtStoreCardValue.setText(mValue);
            }

            // Text colours are set only here, after the texts are filled, so they are applied
            // whether or not a field was found.
            setStript(context, imgThumbnail, path_file, txtStoreCardLabel, txtStoreCardValue, passModel.getLabelcolor());

            primaryFieldsPresenterCallback.onPrimaryFieldsPresenterLayout(view);

        } else {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewHead = inflater.inflate(R.layout.layout_primary_header, null);
            primaryFieldsPresenterCallback.onPrimaryFieldsPresenterLayout(viewHead);
        }
    }

    /**
     * Built like the non-header store card branch but with the coupon layout, and built the same
     * way whatever isHeader is.
     */
    public void onPrimaryFirldsCoupon(Context context, PassModel passModel, String path_file, JSONObject jsonObjectPath, boolean isHeader){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_primary_coupon, null);
        TextView txtCouponLabel = view.findViewById(R.id.primaryLabel);
        TextView txtCouponValue = view.findViewById(R.id.primaryValueLabel);
        ImageView imgThumbnail = view.findViewById(R.id.thumbnailImage);

        if (checkPassField(passModel.getPrimaryFields(), passModel, jsonObjectPath)){

            ArrayList<PassFieldsModel> sArrayList = new ParsePassFields().getPassFields(passModel.getPrimaryFields());
            String mLabel = PassHelper.getLocalizeString(path_file, sArrayList.get(0).getLabel());
            String mValue = PassHelper.getLocalizeString(path_file, sArrayList.get(0).getValue());
            String align = sArrayList.get(0).getTextAlignment().equals("") ? "" : sArrayList.get(0).getTextAlignment();
            txtCouponLabel.setText(mLabel.toUpperCase());
            txtCouponValue.setText(mValue);

        }

        setStript(context, imgThumbnail, path_file, txtCouponLabel, txtCouponValue, passModel.getLabelcolor());


        primaryFieldsPresenterCallback.onPrimaryFieldsPresenterLayout(view);

    }

    /**
     * Loads strip.png from the pass folder into the given image view. When it decodes, label and
     * value are drawn in white over the image; otherwise they take the pass's label colour and the
     * image view is left as the layout defines it. Example: path_file ".../pass/" reads
     * ".../pass/strip.png".
     */
    private void setStript(Context context, ImageView imgThumbnail, String path_file, TextView txtLabel, TextView txtValue, int labelcolor){

        Bitmap bitmap = BitmapFactory.decodeFile(path_file + "strip.png");
        if (bitmap != null){
            imgThumbnail.setImageBitmap(bitmap);
            txtLabel.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            txtValue.setTextColor(ContextCompat.getColor(context, android.R.color.white));


        }else {
            txtLabel.setTextColor(labelcolor);
            txtValue.setTextColor(labelcolor);
        }
    }

    /**
     * True only when field is non-null, non-empty and parses with jsonObject into a non-null list
     * of at least one entry. Every builder uses this as its gate before reading index 0 of a
     * parsed list.
     */
    private boolean checkPassField(String field, PassModel passModel, JSONObject jsonObject){

        boolean isCheck = false;

        if (field != null && !field.equals("")){
            ArrayList<PassFieldsModel> sArrayList = new ParsePassFields().getPassFields(field, jsonObject);
            if (sArrayList != null && sArrayList.size() > 0){
                isCheck = true;
            }
        }
        return isCheck;

    }

    /**
     * Receives each filled view; the view has no parent yet, so the receiver can add it to any
     * container.
     */
    public interface PrimaryFieldsPresenterCallback{

        void onPrimaryFieldsPresenterLayout(View view);
    }
}
