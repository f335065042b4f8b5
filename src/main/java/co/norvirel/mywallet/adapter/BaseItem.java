package co.norvirel.mywallet.adapter;

/**
 * Base of adapter items: holds the item's view type, one of the ViewType ids (0 when not given).
 */
public class BaseItem {
    private int viewType;

    public BaseItem() {
    }

    public BaseItem(int viewType) {
        this.viewType = viewType;
    }
}
