/*
 * Stores an OngetkistProd listener at construction; getlistProd, as shown, returns without reading
 * its context or calling onListProf.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;

public class GetListProdPresenter {
    private OngetkistProd ongetkistProd;

    public interface OngetkistProd
    {
        void onListProf();
    }

    public GetListProdPresenter(OngetkistProd ongetkistProd) {
        this.ongetkistProd = ongetkistProd;
    }

    public void getlistProd(Context context)
    {
    }
}
