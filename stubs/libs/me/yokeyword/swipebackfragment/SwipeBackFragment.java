// Stand-in for me.yokeyword.swipebackfragment.SwipeBackFragment (library not served on Maven
// Central): written from the app's callers; a support Fragment whose view can be dragged away
// from the left edge to pop it.
package me.yokeyword.swipebackfragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses return attachToSwipeBack(view) from onCreateView.
 */
public class SwipeBackFragment extends Fragment {

    private SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(getActivity());
        swipeBackLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Wraps the fragment's view in the swipe-back layout and returns the layout.
     */
    protected View attachToSwipeBack(View view) {
        swipeBackLayout.attachToFragment(this, view);
        return swipeBackLayout;
    }

    /**
     * Gives the view the window's background when it has none of its own, so a fragment added on
     * top of another does not show the one below through it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = swipeBackLayout.getContentView();
        if (view.getBackground() == null) {
            TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            view.setBackground(a.getDrawable(0));
            a.recycle();
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
