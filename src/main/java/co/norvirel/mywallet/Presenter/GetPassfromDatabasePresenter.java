/*
 * Loads stored passes through DatabasePassHelper for list screens and builds one menu entry per
 * pass type. All results go to OnPassdataCallback synchronously on the calling thread. The list
 * methods pass null instead of an empty list to onPassAll when a query finds nothing.
 * getNumberpassType gives each type a localized name, a stored count, and a color and icon that
 * mark the selected type. The counts reuse the passDB helper created by the query methods.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.MainmenuPassType;
import co.norvirel.mywallet.model.PassModel;

import java.util.ArrayList;
import java.util.List;

public class GetPassfromDatabasePresenter {

    /**
     * Created by each query method; getpassType reads counts through whichever helper was last
     * assigned.
     */
    private DatabasePassHelper passDB;

    /**
     * Parallel to ListnamePassType by index: index 0 pairs "coupon" with R.string.COUPON. Adding a
     * type means extending both arrays and both icon switches.
     */
    private String[] ListpassType =
            {
                      "coupon"
                    , "boardingPass"
                    , "eventTicket"
                    ,"generic"
                    ,"storeCard"
            };
    private Integer[] ListnamePassType =
            {
                    R.string.COUPON
                    ,R.string.BOARDING
                    ,R.string.EVENTICKET
                    ,R.string.GENERIC
                    ,R.string.STORECARD
            };

    private OnPassdataCallback onPassdataCallback;

    public interface OnPassdataCallback
    {
        void onPassAll(List<PassModel> Passlist);
        void onPassnumberofType(List<MainmenuPassType> numberofPass);
        void onPassdataFail();
    }

    public GetPassfromDatabasePresenter(OnPassdataCallback onPassdataCallback) {
        this.onPassdataCallback = onPassdataCallback;
    }

    public void getAllpassList(Context context , String passtype , String sorting)
    {
        List<PassModel> passlist = new ArrayList<>();
        // An empty passtype means no filter; any other value selects only passes of that type.
        if(passtype.equals(""))
        {
            passlist = getAllPassfromDB(context , sorting);
        }else
        {
            passlist =  getAllPassfromPassType(context , passtype , sorting);
        }

        onPassdataCallback.onPassAll(passlist);
    }

    /**
     * Builds one MainmenuPassType per entry of ListpassType. For passtype "coupon", the coupon
     * entry gets holo_blue_dark and its selected icon, and every other entry gets white and its
     * plain icon; an empty passtype gives every entry white and a plain icon.
     */
    public void getNumberpassType(Context context , String passtype)
    {
        Integer iconType;
        Integer primaryColor;

        List<MainmenuPassType> mainmenuPassList = new ArrayList<>();
        for(int i = 0 ;  i < ListpassType.length ; i++) {
            primaryColor = android.R.color.white;
            // This default is replaced in every branch below, so only the per-type icon reaches
            // the list.
            iconType = getIconpassTypeOff(passtype);
            if (!passtype.equals("")) {
                if (passtype.equals(ListpassType[i])) {
                    primaryColor = android.R.color.holo_blue_dark;
                    iconType = getIconpassTypeOn(ListpassType[i]);
                } else {
                    primaryColor = android.R.color.white;
                    iconType = getIconpassTypeOff(ListpassType[i]);
                }
            } else {
                iconType = getIconpassTypeOff(ListpassType[i]);
            }
            // The count comes from getpassType, which yields 0 when counting fails.
            mainmenuPassList.add(new MainmenuPassType(context.getResources().getString(ListnamePassType[i]), getpassType(ListpassType[i]), primaryColor, iconType, ListpassType[i]));
        }

        onPassdataCallback.onPassnumberofType(mainmenuPassList);
    }

    public void getPassfromKeyword(Context context, String wordSearch)
    {
        List<PassModel> passlist = new ArrayList<>();
        passlist = getAllPassfromKeyword(context , wordSearch);
        onPassdataCallback.onPassAll(passlist);
    }

    /**
     * Returns null, not an empty list, for no rows or a null query result; callers of this public
     * method must check for null.
     */
    public List<PassModel> getAllPassfromDB(Context context , String ORDERBY) {
        MyLog.w("strSQL" , "ORDERBY : " + ORDERBY);
        passDB = new DatabasePassHelper(context);
        List<PassModel> passModelList = new ArrayList<>();
        passModelList = passDB.SelecAlltPass(ORDERBY);
        if (passModelList != null && passModelList.size() > 0) {
            return passModelList;
        }else
            return null;
    }

    private List<PassModel> getAllPassfromPassType(Context context, String passType ,String ORDERBY)
    {
        passDB = new DatabasePassHelper(context);
        List<PassModel> passModelList = new ArrayList<>();
        passModelList = passDB.SelectPassType(passType,ORDERBY);
        if(passModelList != null && passModelList.size()>0) {
            return passModelList;
        }else
            return null;
    }

    private List<PassModel> getAllPassfromKeyword(Context context, String wordSearch)
    {
        passDB = new DatabasePassHelper(context);
        List<PassModel> passModelList = new ArrayList<>();
        passModelList = passDB.SelectPassfromKeyword(wordSearch);
        if(passModelList != null && passModelList.size()>0) {
            return passModelList;
        }else
            return null;
    }

    /**
     * If no query method has created passDB on this presenter yet, the call throws a
     * NullPointerException. That exception, like any database error, is caught and the count falls
     * back to 0.
     */
    private int getpassType(String passtype)
    {
        int passTypeCount = 0;
        try
        {
            passTypeCount = passDB.SelectPassTypeCount(passtype);
        }catch (Exception E){
        }
        return passTypeCount;
    }

    /**
     * The initial value is replaced by every case; unknown types get the event icon.
     */
    private Integer getIconpassTypeOff(String passType)
    {
        Integer icontype = R.mipmap.ic_nav_boarding;
        switch (passType)
        {
            case "coupon":
                icontype = R.mipmap.ic_nav_coupon;
                break;
            case "boardingPass":
                icontype = R.mipmap.ic_nav_boarding;
                break;
            case "eventTicket":
                icontype = R.mipmap.ic_nav_event;
                break;
            case "generic":
                icontype = R.mipmap.ic_nav_generic;
                break;
            case "storeCard":
                icontype = R.mipmap.ic_nav_store;
                break;
            default:
                icontype = R.mipmap.ic_nav_event;
                break;
        }
        return icontype;
    }

    /**
     * Mirrors getIconpassTypeOff with the selected icon variants, and unknown types likewise fall
     * back to the event icon.
     */
    private Integer getIconpassTypeOn(String passType)
    {
        Integer icontype;
        icontype = R.mipmap.ic_nav_boarding_selected;
        switch (passType)
        {
            case "coupon":
                icontype = R.mipmap.ic_nav_coupon_selected;
                break;
            case "boardingPass":
                icontype = R.mipmap.ic_nav_boarding_selected;
                break;
            case "eventTicket":
                icontype = R.mipmap.ic_nav_event_selected;
                break;
            case "generic":
                icontype = R.mipmap.ic_nav_generic_selected;
                break;
            case "storeCard":
                icontype = R.mipmap.ic_nav_store_selected;
                break;
            default:
                icontype = R.mipmap.ic_nav_event_selected;
                break;
        }
        return icontype;
    }
}
