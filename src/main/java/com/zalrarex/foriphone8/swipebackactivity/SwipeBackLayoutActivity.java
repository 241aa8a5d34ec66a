package com.zalrarex.foriphone8.swipebackactivity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and lets it be dragged away from the drag edge (TOP: pulled down,
 * LEFT: pulled right, and so on). Let go past a third of the layout, or flung that way, it
 * finishes the activity; otherwise the content slides back. No drag starts while a view under
 * the finger can still scroll in that direction, so lists scroll first.
 */
public class SwipeBackLayoutActivity extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private static final float FINISH_FRACTION = 1 / 3f;
    private static final int FLING_VELOCITY_DP = 1000;

    private DragEdge dragEdge = DragEdge.TOP;
    private boolean enableSwipe = true;
    private ViewDragHelper dragHelper;
    private float flingVelocity;
    private boolean childCanScroll;

    public SwipeBackLayoutActivity(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        flingVelocity = FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableSwipe) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            childCanScroll = canScroll(this, (int) ev.getX(), (int) ev.getY());
        }
        if (childCanScroll) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableSwipe || childCanScroll) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Whether view, or a visible view inside it under the point (x, y) in view's coordinates, can
     * scroll towards the drag edge, e.g. a list not yet at its top for TOP.
     */
    private boolean canScroll(View view, int x, int y) {
        switch (dragEdge) {
            case LEFT:
                if (view.canScrollHorizontally(-1)) return true;
                break;
            case RIGHT:
                if (view.canScrollHorizontally(1)) return true;
                break;
            case TOP:
                if (view.canScrollVertically(-1)) return true;
                break;
            case BOTTOM:
                if (view.canScrollVertically(1)) return true;
                break;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int childX = x + group.getScrollX() - child.getLeft();
                int childY = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && childX >= 0 && childX < child.getWidth()
                        && childY >= 0 && childY < child.getHeight() && canScroll(child, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getChildAt(0);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM ? getHeight() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragEdge == DragEdge.LEFT) {
                return Math.min(getWidth(), Math.max(left, 0));
            } else if (dragEdge == DragEdge.RIGHT) {
                return Math.min(0, Math.max(left, -getWidth()));
            }
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == DragEdge.TOP) {
                return Math.min(getHeight(), Math.max(top, 0));
            } else if (dragEdge == DragEdge.BOTTOM) {
                return Math.min(0, Math.max(top, -getHeight()));
            }
            return child.getTop();
        }

        /**
         * Distance and velocity are measured away from the drag edge.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int distance;
            float velocity;
            int size;
            switch (dragEdge) {
                case LEFT:
                    distance = releasedChild.getLeft();
                    velocity = xvel;
                    size = getWidth();
                    break;
                case RIGHT:
                    distance = -releasedChild.getLeft();
                    velocity = -xvel;
                    size = getWidth();
                    break;
                case TOP:
                    distance = releasedChild.getTop();
                    velocity = yvel;
                    size = getHeight();
                    break;
                default:
                    distance = -releasedChild.getTop();
                    velocity = -yvel;
                    size = getHeight();
                    break;
            }
            if (distance > size * FINISH_FRACTION || velocity > flingVelocity) {
                ((Activity) getContext()).finish();
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }
    }
}
