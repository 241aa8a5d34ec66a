// Stand-in for me.yokeyword.swipebackfragment.SwipeBackLayout (library not served on Maven Central):
// written from the app's callers; drags the fragment's view from the left edge and pops the
// fragment when it is let go far enough or flung.
package me.yokeyword.swipebackfragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a fragment's view. A drag that starts at the tracked edge moves the view to the right;
 * letting go past 40% of the width, or flinging right at 1000 dp/s or more, pops the fragment off
 * its back stack.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private static final float DISMISS_FRACTION = 0.4f;
    private static final int FLING_VELOCITY_DP = 1000;

    private ViewDragHelper dragHelper;
    private int edgeOrientation = EDGE_LEFT;
    private float flingVelocity;
    private Fragment fragment;
    private View contentView;
    private boolean popping;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeOrientation);
        flingVelocity = FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setEdgeOrientation(int orientation) {
        edgeOrientation = orientation;
        dragHelper.setEdgeTrackingEnabled(orientation);
    }

    /**
     * Puts the fragment's view in this layout, replacing the one from an earlier onCreateView.
     */
    void attachToFragment(Fragment fragment, View view) {
        this.fragment = fragment;
        removeAllViews();
        contentView = view;
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    View getContentView() {
        return contentView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Takes every touch its children leave, so none reaches a fragment underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && dragHelper.isEdgeTouched(edgeOrientation, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Popping removes this layout, which sends it a cancel that is released here again.
            if (popping) {
                return;
            }
            if (xvel > flingVelocity || releasedChild.getLeft() > releasedChild.getWidth() * DISMISS_FRACTION) {
                popping = true;
                boolean popped = fragment.getFragmentManager().popBackStackImmediate();
                popping = false;
                if (popped) {
                    return;
                }
            }
            dragHelper.settleCapturedViewAt(0, releasedChild.getTop());
            invalidate();
        }
    }
}
