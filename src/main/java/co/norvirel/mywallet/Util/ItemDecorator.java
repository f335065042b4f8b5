/*
 * Adds a fixed top gap above each RecyclerView item except the first, so the space appears only
 * between items.
 */
package co.norvirel.mywallet.Util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDecorator extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public ItemDecorator(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // Adapter position 0 gets no top offset, so the list starts flush with its top edge.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = mSpace;
        }

    }
}
