/*
 * Builds the list of sort choices for the pass list, pairing each label with the ORDER BY clause
 * it stands for and marking the one in use.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.SortPassModel;

import java.util.ArrayList;
import java.util.List;

public class SortPassPresenter {
    //sort
    private Integer sortName[] = {
            R.string.Sort_by_last_modified,
            R.string.Sort_by_oldest_modified,
            R.string.Sort_by_organization_name
    };

    /**
     * Index i here matches index i in sortName; adding an order means adding to both arrays at the
     * same place.
     */
    private String sortSql[] = {
            " ORDER BY updateddate DESC",
            " ORDER BY updateddate ASC",
            " ORDER BY organizationname ASC"
    };

    private OngetSortpass ongetSortpass;

    public SortPassPresenter(OngetSortpass ongetSortpass) {
        this.ongetSortpass = ongetSortpass;
    }

    public interface OngetSortpass {
        void onSortpass(List<SortPassModel> sortPassNodelList);
    }

    /**
     * Builds one entry per sort order. The entry whose SQL equals the current one gets the checked
     * icon and green text; the others get the unchecked icon and black text.
     */
    public void getSortList(Context context, String currentSortSql) {
        List<SortPassModel> modelList = new ArrayList<>();
        for (int i = 0; i < sortName.length; i++) {
            // The match is exact, leading space included, so a currentSortSql that equals none of
            // the three leaves every entry unchecked.
            if (sortSql[i].equals(currentSortSql)) {
                modelList.add(new SortPassModel(context.getString(sortName[i]), android.R.color.holo_green_dark, android.R.drawable.radiobutton_on_background, sortSql[i]));
            } else {
                modelList.add(new SortPassModel(context.getString(sortName[i]), android.R.color.black, android.R.drawable.radiobutton_off_background, sortSql[i]));
            }
        }

        // The callback runs at once on the calling thread; nothing here is asynchronous.
        ongetSortpass.onSortpass(modelList);
    }
}
