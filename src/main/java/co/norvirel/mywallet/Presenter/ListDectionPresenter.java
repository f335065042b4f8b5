/*
 * Supplies the default detection list from parallel name and icon resource arrays, with every
 * entry starting switched off.
 */
package co.norvirel.mywallet.Presenter;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.model.DetectionModel;

import java.util.ArrayList;
import java.util.List;

public class ListDectionPresenter {
    private Integer[] detectionName = {
            R.string.Camera,
            R.string.Location,
            R.string.Storage
    };

    private Integer[] detectionIcon = {
            R.mipmap.ic_beacon,
            R.mipmap.ic_location
    };

    private ListDectionCallback listDectionCallback;

    public ListDectionPresenter(ListDectionCallback listDectionCallback) {
        this.listDectionCallback = listDectionCallback;
    }

    public interface ListDectionCallback {
        void onListDectionList(List<DetectionModel> modelList);
    }

    /**
     * The loop runs to the length of the icon array and pairs each icon with the name at the same
     * index. That gives two entries, all flagged false, delivered synchronously.
     */
    public void onDefaultListDection() {
        List<DetectionModel> modelList = new ArrayList<>();
        for (int i = 0; i < detectionIcon.length; i++) {
            modelList.add(new DetectionModel(detectionIcon[i], detectionName[i], false));
        }

        listDectionCallback.onListDectionList(modelList);
    }
}
