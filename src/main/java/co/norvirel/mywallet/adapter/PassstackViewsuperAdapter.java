/*
 * Supplies cards for a CardStackView of PassModel items. Every card uses the store card layout,
 * whatever its layout type.
 */
package co.norvirel.mywallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.cardstack.CardStackView;
import co.norvirel.mywallet.cardstack.StackAdapter;
import co.norvirel.mywallet.model.PassModel;

public class PassstackViewsuperAdapter extends StackAdapter<PassModel> {

    public PassstackViewsuperAdapter(Context context) {
        super(context, 0);
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent,int layoutType){

            View view = getLayoutInflater().inflate(R.layout.fragment_pass_stack_store_card, parent, false);
            return new StoreCardViewHolder(view);
    }
    @Override
    public  void  bindView(PassModel data,int position,CardStackView.ViewHolder holder){
    }

    /**
     * Adds nothing to the base CardStackView.ViewHolder; it only wraps the inflated store card
     * view.
     */
    static class StoreCardViewHolder extends CardStackView.ViewHolder {
        public StoreCardViewHolder(View view) {
            super(view);
        }
    }
}
