package co.norvirel.mywallet.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.norvirel.mywallet.Presenter.AppDetailPresenter;
import co.norvirel.mywallet.R;
import co.norvirel.mywallet.cardstack.CardStackView;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.model.DetailAppModel;
import co.norvirel.mywallet.model.PassModel;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The home pass list. Each card is created and bound by PassSuperAdapter (the last pass as a full
 * card, the others as header cards) and sized to the list width. A tap, the info button and the
 * app button go to the callback.
 */
public class PassAdapter3 extends RecyclerView.Adapter<PassAdapter3.PassViewHolder> {

    private Activity activity;
    private List<PassModel> passModelList;
    private int widthListPass;
    private int heightPass;
    private PassAdapter3Callback passAdapter3Callback;
    private PassSuperAdapter passSuperAdapter;

    public interface PassAdapter3Callback {
        void onPassAdapter3CallbackClick(PassModel passModel);

        void onPassAdapter3Backpass(PassModel passModel, Bitmap bitmap);

        void onPassAdapter3OpenApp(PassModel passModel);
    }

    public PassAdapter3(Activity activity, List<PassModel> passModelList, int widthListPass, PassAdapter3Callback passAdapter3Callback) {
        this.activity = activity;
        this.passModelList = passModelList;
        this.widthListPass = widthListPass;
        this.heightPass = new AppPreference(activity).getValueInt("PREF_HEIGHT_PASS");
        this.passAdapter3Callback = passAdapter3Callback;
        // The card adapter reads the passes from this adapter's list, so both always agree.
        this.passSuperAdapter = new PassSuperAdapter(activity) {
            @Override
            public PassModel getItem(int position) {
                return PassAdapter3.this.passModelList.get(position);
            }

            @Override
            public int getItemCount() {
                return PassAdapter3.this.passModelList.size();
            }
        };
    }

    public void setDataList(List<PassModel> passModelList) {
        this.passModelList = passModelList;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id of the card: item_pass for a header card, item_pass_* for the full card.
        return passSuperAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public PassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pass3, parent, false);
        return new PassViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final PassViewHolder holder, int position) {
        final PassModel passModel = passModelList.get(position);
        final View cardView = holder.cardHolder.itemView;
        passSuperAdapter.bindView(passModel, position, holder.cardHolder);

        // The full card starts at the pass height, and PassSuperAdapter then trims it to 3:5. A
        // size not yet measured (0) leaves the layout's own size.
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        if (widthListPass > 0) {
            params.width = widthListPass;
        }
        if (heightPass > 0 && getItemViewType(position) != R.layout.item_pass) {
            params.height = heightPass;
        }
        cardView.setLayoutParams(params);

        // Replaces the listener PassSuperAdapter sets, so the host opens the pass.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passAdapter3Callback.onPassAdapter3CallbackClick(passModel);
            }
        });

        // Header cards lie under the next card, so only the full card shows the buttons.
        if (getItemViewType(position) == R.layout.item_pass) {
            holder.layout_pass_action.setVisibility(View.GONE);
        } else {
            holder.layout_pass_action.setVisibility(View.VISIBLE);
            holder.infoBtn.setColorFilter(passModel.getForegroundcolor());
            holder.infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    passAdapter3Callback.onPassAdapter3Backpass(passModel, getSnapshot(cardView));
                }
            });
            // Through Glide, so a load still running for the pass bound here before cannot land.
            Glide.with(activity).load(android.R.drawable.sym_def_app_icon).into(holder.appIcon);
            if (!passModel.getAssociatedplayidentifiers().equals("")) {
                holder.appIcon.setVisibility(View.VISIBLE);
                // The icon saved when the app detail was last fetched, if any.
                holder.appDetailPresenter.getJsonAppDetail(activity, passModel.getAssociatedplayidentifiers());
            } else {
                holder.appIcon.setVisibility(View.GONE);
            }
            holder.appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    passAdapter3Callback.onPassAdapter3OpenApp(passModel);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return passModelList.size();
    }

    /**
     * Draws the card into a bitmap, cropped and sized as the detail screen's info button does
     * (top part 80% of the width high, 150x100), so the bytes stay small enough for an intent extra.
     */
    private Bitmap getSnapshot(View cardView) {
        Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);
        cardView.draw(new Canvas(bitmap));
        int actualHeight = Math.min(bitmap.getHeight(), (bitmap.getWidth() * 80) / 100);
        Bitmap top = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), actualHeight);
        return Bitmap.createScaledBitmap(top, 150, 100, true);
    }

    public class PassViewHolder extends RecyclerView.ViewHolder implements AppDetailPresenter.AppDetailCallback {
        public CardStackView.ViewHolder cardHolder;
        public LinearLayout layout_pass_action;
        public ImageView appIcon;
        public ImageView infoBtn;
        private AppDetailPresenter appDetailPresenter;

        public PassViewHolder(View itemView, int viewType) {
            super(itemView);
            FrameLayout passContainer = itemView.findViewById(R.id.passContainer);
            cardHolder = passSuperAdapter.onCreateView(passContainer, viewType);
            passContainer.addView(cardHolder.itemView);
            layout_pass_action = itemView.findViewById(R.id.layout_pass_action);
            appIcon = itemView.findViewById(R.id.appIcon);
            infoBtn = itemView.findViewById(R.id.infoBtn);
            appDetailPresenter = new AppDetailPresenter(this);
        }

        @Override
        public void onSuccessCallback(DetailAppModel detailAppModel) {
            Glide.with(activity).load(detailAppModel.getImage()).skipMemoryCache(false).into(appIcon);
        }

        @Override
        public void onFailCallback(String message) {

        }
    }
}
