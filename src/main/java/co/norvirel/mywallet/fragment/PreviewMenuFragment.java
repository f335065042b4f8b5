/*
 * Steps the user through four hint panels, one at a time. Each tap on the root view advances to
 * the next panel, and a tap after the last panel pops this fragment off the back stack. The
 * counter holds the index of the next panel to show and is shared by setVisibleLayout and the
 * click listener.
 */
package co.norvirel.mywallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.norvirel.mywallet.MainAppActivity;
import co.norvirel.mywallet.R;

public class PreviewMenuFragment extends Fragment {

    private MainAppActivity mainAppActivity;

    /**
     * The panel ids in the order they are shown. count is compared with this array's length, so
     * adding an id here adds a step.
     */
    private Integer[] layout = {R.id.layout_menu_and_setting, R.id.layout_search,
            R.id.layout_alignment, R.id.layout_add_pass};

    /**
     * Index of the next panel to show. After each setVisibleLayout call it is one past the visible
     * panel.
     */
    private int count = 0;

    private LinearLayout layout_menu_and_setting, layout_search, layout_alignment, layout_add_pass;

    public static PreviewMenuFragment newInstance() {
        PreviewMenuFragment fragment = new PreviewMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainAppActivity = (MainAppActivity) getActivity();

        // Shows panel 0 and leaves count at 1. With four panels, taps one to three show panels 1
        // to 3 and bring count to 4. The fourth tap finds count == 4 and pops the fragment.
        setVisibleLayout();

        // Each tap shows the next hint; after the last one the preview closes
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count == layout.length) {
                    getFragmentManager().popBackStack();
                } else {
                    setVisibleLayout();
                }
            }
        });
    }

    /**
     * Shows the panel at index count and hides all the others, then advances count. It looks each
     * view up through getView(), so it only works once the fragment's view exists.
     */
    private void setVisibleLayout() {
        for (int i = 0; i < layout.length; i++) {
            LinearLayout item = getView().findViewById(layout[i]);
            if (i == count) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
        count++;
    }
}
