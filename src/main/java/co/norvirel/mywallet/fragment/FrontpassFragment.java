/*
 * Renders the front face of one stored pass inside PassDetailSuperActivity. newInstance packs the
 * PassModel into the arguments, onCreateView reads it back and picks a layout by pass type, and
 * onViewCreated binds the views and fills logo, header, primary, secondary and auxiliary fields,
 * footer, barcode and app icon. Field values are resolved through ParsePassFields against
 * passString_obj, the localized strings read from the pass's pass.strings file. Primary fields,
 * barcode and app details are built by presenters that call back into this fragment, so those
 * callbacks rely on the views bound in onViewCreated.
 */
package co.norvirel.mywallet.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.Presenter.AppDetailPresenter;
import co.norvirel.mywallet.Presenter.BarcodePresenter;
import co.norvirel.mywallet.Presenter.PrimaryFieldsPresenter;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.Util.ParsePassFields;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PassBarcodeModel;
import co.norvirel.mywallet.model.DetailAppModel;
import co.norvirel.mywallet.model.PassFieldsModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.widget.Fieldsitem;
import co.norvirel.mywallet.widget.FieldsitemHeader;
import co.norvirel.mywallet.widget.PassView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

public class FrontpassFragment extends Fragment implements PrimaryFieldsPresenter.PrimaryFieldsPresenterCallback,
        BarcodePresenter.BarcodePresenterCallback, AppDetailPresenter.AppDetailCallback {
    private static final String TAG = FrontpassFragment.class.getName();
    /**
     * Argument key under which newInstance stores the PassModel and onCreateView reads it.
     */
    private static final String KEY_FRONT_PASS_MODEL = "KEY_FRONT_PASS_MODEL";
    private static final String KEY_RESIZE_BITMAP = "KEY_RESIZE_BITMAP";
    private LinearLayout passView_store;
    private PassView passView;
    private ImageView logoImage;
    private TextView logoLabel;
    private TextView barcodeLabel;
    private ImageView barcodeImage;
    private LinearLayout barcodeContainer;

    private ImageView appIcon;
    private RelativeLayout button_appIcon;
    private ImageView infoBtn;
    private RelativeLayout button_info;
    private ImageView footerImage;
    private LinearLayout layout_header;
    private LinearLayout main_header;
    private LinearLayout layout_primary;
    private LinearLayout layout_secondary;
    private LinearLayout layout_auxiliary;

    private PassDetailSuperActivity passDetailSuperActivity;
    private PrimaryFieldsPresenter primaryFieldsPresenter;
    private BarcodePresenter barcodePresenter;
    private AppDetailPresenter appDetailPresenter;
    private AppPreference appPreference;
    private PassModel passModel;
    private String register;
    private int heightPass = 0;
    private int widthPass = 0;
    /**
     * Null when the pass is not multi-language, the strings file is marked "main language", or
     * reading it failed; field parsing then gets null in its place.
     */
    private JSONObject passString_obj = null;

    public static FrontpassFragment newInstance(PassModel passModel) {
        FrontpassFragment frontpassFragment = new FrontpassFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRONT_PASS_MODEL, passModel);
        frontpassFragment.setArguments(args);
        return frontpassFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // passModel must be set here because onViewCreated, which runs after this, reads it
        // throughout.
        passModel = getArguments().getParcelable(KEY_FRONT_PASS_MODEL);
        // The pop is only enqueued, so the method still goes on to read the pass type and inflate
        // a layout.
        if (passModel.getPass_id() == null) {
            getFragmentManager().popBackStack();
        }

        // storeCard and generic use a layout whose passView is a LinearLayout, not a PassView; the
        // same type test in onViewCreated must match this one or the cast of passView fails.
        if (passModel.getPasstype().equals("storeCard") || passModel.getPasstype().equals("generic")) {
            return inflater.inflate(R.layout.fragment_pass_stack_store_card, container, false);
        }
        return inflater.inflate(R.layout.fragment_pass_stack, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passDetailSuperActivity = (PassDetailSuperActivity) getActivity();
        primaryFieldsPresenter = new PrimaryFieldsPresenter(this);
        barcodePresenter = new BarcodePresenter(this);
        appDetailPresenter = new AppDetailPresenter(this);
        appPreference = new AppPreference(passDetailSuperActivity);
        passString_obj = getPassStringObj(passModel);
        String localizeFile = PassHelper.getLocalizeFile(passModel.getPath_file());

        if (passModel.getPasstype().equals("storeCard") || passModel.getPasstype().equals("generic")) {
            passView_store = view.findViewById(R.id.passView);
            // The store-card shape is filled with the background color and gets a 1-pixel stroke
            // in the foreground color.
            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(passDetailSuperActivity, R.drawable.bg_store_card);
            shape.setColor(passModel.getBackgroundcolor());
            shape.setStroke(1, passModel.getForegroundcolor());
            passView_store.setBackground(shape);

        } else {
            // set pass mode
            passView = view.findViewById(R.id.passView);
            // Types not matched below, such as storeCard-like remainders, keep the store
            // background; only coupon, eventTicket and boardingPass override it.
            int bg_pass = R.mipmap.bg_store;
            switch (passModel.getPasstype()) {
                case "coupon":
                    bg_pass = R.mipmap.bg_coupon;
                    break;
                case "eventTicket":
                    bg_pass = R.mipmap.bg_event_stript;
                    break;
                case "boardingPass":
                    bg_pass = R.mipmap.bg_boarding;
                    break;
            }
            passView.setPassImage(bg_pass);
            passView.setPassBackgroundColor(passModel.getBackgroundcolor());
        }

        //Header Pass
        logoLabel = view.findViewById(R.id.logoLabel);
        barcodeLabel = view.findViewById(R.id.barcodeLabel);
        logoImage = view.findViewById(R.id.logoImage);
        footerImage = view.findViewById(R.id.footerImage);
        barcodeImage = view.findViewById(R.id.barcodeImage);
        appIcon = view.findViewById(R.id.appIcon);
        infoBtn = view.findViewById(R.id.infoBtn);
        button_appIcon = view.findViewById(R.id.button_appIcon);
        button_info = view.findViewById(R.id.button_info);
        main_header = view.findViewById(R.id.main_header);
        layout_header = view.findViewById(R.id.layout_header);
        layout_primary = view.findViewById(R.id.layout_primary);
        layout_secondary = view.findViewById(R.id.layout_secondary);
        layout_auxiliary = view.findViewById(R.id.layout_auxiliary);
        barcodeContainer = view.findViewById(R.id.barcodeContainer);
        logoLabel.setTextColor(passModel.getForegroundcolor());
        // Logo text is matched against the localized strings, so it depends on passString_obj
        // having been read on the line above.
        logoLabel.setText(new ParsePassFields().macthValue(passModel.getLogoText(), passString_obj));

        //set image
        setImageLogo(logoImage, localizeFile + "logo.png");

        //set header
        setHeaderView(passModel.getHeadeerFields(), main_header, layout_header, passModel.getLabelcolor(), passModel.getForegroundcolor());

        //set Primary
        if (passModel.getPasstype().equals("boardingPass")) {
            // Each presenter builds the primary-field layout for its pass type and hands it to
            // onPrimaryFieldsPresenterLayout; types other than the first three fall back to the
            // store-card variant.
            primaryFieldsPresenter.onPrimaryFirldsBoarding(passDetailSuperActivity, passModel, localizeFile, passString_obj, false);
        } else if (passModel.getPasstype().equals("generic")) {
            primaryFieldsPresenter.onPrimaryFirldsGeneric(passDetailSuperActivity, passModel, localizeFile, passString_obj, false);
        } else if (passModel.getPasstype().equals("coupon")) {
            primaryFieldsPresenter.onPrimaryFirldsCoupon(passDetailSuperActivity, passModel, localizeFile, passString_obj, false);
        } else {
            primaryFieldsPresenter.onPrimaryFirldsStorecard(passDetailSuperActivity, passModel, localizeFile, passString_obj, false);
        }

        //set Secondary and Auxiliary
        if (passModel.getPasstype().equals("boardingPass")) {
            // Boarding passes swap the slots: auxiliary fields go into the secondary layout and
            // secondary fields into the auxiliary layout.
            setFrieldsView(layout_secondary, passModel.getAUXFields(), passModel.getLabelcolor(), passModel.getForegroundcolor());
            setFrieldsView(layout_auxiliary, passModel.getSecondaryFields(), passModel.getLabelcolor(), passModel.getForegroundcolor());
        } else {
            setFrieldsView(layout_secondary, passModel.getSecondaryFields(), passModel.getLabelcolor(), passModel.getForegroundcolor());
            setFrieldsView(layout_auxiliary, passModel.getAUXFields(), passModel.getLabelcolor(), passModel.getForegroundcolor());
        }

        //getJsonAppDetail
        if (!passModel.getAssociatedplayidentifiers().equals("")) {
            appDetailPresenter.getJsonAppDetail(passDetailSuperActivity, passModel.getAssociatedplayidentifiers());
            appDetailPresenter.getAppDetail(passDetailSuperActivity, passModel.getAssociatedplayidentifiers());
        }

        //getFooter
        if (passModel.getPasstype().equals("boardingPass")) {
            // decodeFile gives null when footer.png is missing or unreadable, and the footer image
            // is then left unset.
            Bitmap footer = BitmapFactory.decodeFile(localizeFile + "footer.png");
            if (footer != null)
                footerImage.setImageBitmap(footer);
        }

        //set Barcode
        barcodePresenter.onBarcode(passDetailSuperActivity, passModel.getBarcode(), "", passModel.getVoided(), passModel.getExpirationDate());
        infoBtn.setColorFilter(passModel.getForegroundcolor());

    }

    @Override
    public void onPrimaryFieldsPresenterLayout(View layout) {
        // Views are appended, so each callback adds another layout below the ones already there.
        layout_primary.addView(layout);
    }

    @Override
    public void onBarcodePresenterSuccess(PassBarcodeModel barcodeModel, Bitmap bitmap, Integer code) {
        barcodeImage.setImageBitmap(bitmap);
        barcodeLabel.setText(barcodeModel.getAltText());
        // code is a color resource id, resolved to a color here.
        barcodeLabel.setTextColor(ContextCompat.getColor(passDetailSuperActivity, code));
        // The text is set before this check, so an empty alt text leaves an empty label that is
        // then removed from the layout.
        if (barcodeModel.getAltText().equals("")) {
            barcodeLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void oonBarcodePresenterFail() {
        // Hiding the container also hides the barcode label inside it.
        barcodeContainer.setVisibility(View.GONE);
    }

    private void setHeaderView(String fields, LinearLayout main_header, LinearLayout mHeaderLayout, int labelcolor, int foregroundcolor) {
        // Header width is 40 percent of the stored list width, divided first: 1085 / 10 = 108,
        // then * 4 = 432, so the remainder is dropped.
        int widthView = appPreference.getValueInt("PREF_WIDTH_LIST_PASS") / 10;

        widthView = widthView * 4;
        // With no parsable header fields the header layout is hidden; the secondary and auxiliary
        // layouts are instead just left empty.
        if (checkPassField(fields)) {
            ArrayList<PassFieldsModel> listFields = new ParsePassFields().getPassFields(fields, passString_obj);
            new FieldsitemHeader().setViewAllFields(passDetailSuperActivity, mHeaderLayout, listFields, widthView, R.layout.custom_item_header, labelcolor, foregroundcolor);
        } else {
            mHeaderLayout.setVisibility(View.GONE);
        }
    }

    private void setFrieldsView(final LinearLayout mLayout, String fields, final int labelcolor, final int foregroundcolor) {
        if (checkPassField(fields)) {
            final ArrayList<PassFieldsModel> arrayFields = new ParsePassFields().getPassFields(fields, passString_obj);
            // Posting delays the build until the layout has been measured; run earlier, getWidth
            // would still be 0.
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    new Fieldsitem().setViewAllFields(passDetailSuperActivity, mLayout, arrayFields, mLayout.getWidth(), R.layout.custom_item_3, labelcolor, foregroundcolor);
                }
            });
        }
    }

    private void setImageLogo(ImageView imageView, String path) {
        Glide.with(passDetailSuperActivity).load(path).skipMemoryCache(false).into(imageView);
    }

    /**
     * True only for a non-empty string that parses to at least one field. Callers then parse the
     * same string a second time to get the list.
     */
    private boolean checkPassField(String passField) {
        if (passField == null || passField.equals("")) {
            return false;
        }
        ArrayList<PassFieldsModel> arrayFields = new ParsePassFields().getPassFields(passField, passString_obj);
        if (arrayFields != null && arrayFields.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads pass.strings only for multi-language passes. Any exception, from a missing file to bad
     * JSON, is logged and null is returned.
     */
    private JSONObject getPassStringObj(PassModel passModel) {
        JSONObject passString_obj = null;
        boolean is_multi_lang = passModel.getIs_multi_lang();
        if (is_multi_lang) {
            String localizeFile = PassHelper.getLocalizeFile(passModel.getPath_file());
            try {
                File passStringsFile = new File(localizeFile, "pass.strings");
                FileInputStream fis = new FileInputStream(passStringsFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Lines are joined without separators, so the later regexes see the whole file as
                // one line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                fis.close();
                String data = sb.toString();
                if (data.contains("main language")) {
                    data = null;
                } else {
                    // turn the "key" = "value"; lines into a JSON object; only the = and ; between
                    // the quoted strings change, so a value keeps its own = and ;
                    data = data.replaceAll("\"\\s*=\\s*\"", "\":\"").replaceAll("\"\\s*;", "\",");
                    // Assumes the last character is the comma left by the final entry; an empty
                    // file makes substring throw, which the catch turns into a null result.
                    data = data.substring(0, data.length() - 1);
                    data = "{" + data + "}";
                    // convert String into JSON Object
                    passString_obj = new JSONObject(data);
                }
            } catch (Exception e) {
                MyLog.e("pass_log", "read passString File : " + e.getMessage());
            }
        }
        return passString_obj;
    }

    @Override
    public void onSuccessCallback(DetailAppModel detailAppModel) {
        // Skips the icon when the activity is finishing, since the async result can arrive after
        // the user has left.
        if (!passDetailSuperActivity.isFinishing()) {
            button_appIcon.setVisibility(View.VISIBLE);
            Glide.with(passDetailSuperActivity).load(detailAppModel.getImage()).skipMemoryCache(false)
                    .into(appIcon);
        }
    }

    @Override
    public void onFailCallback(String message) {

    }
}
