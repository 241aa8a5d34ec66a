package com.zalrarex.foriphone8.swipebackactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Activity whose content can be dragged away to close it. setContentView puts the layout in a
 * SwipeBackLayoutActivity; setDragEdge and setEnableSwipe configure that layout.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayoutActivity swipeBackLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayoutActivity(this);
    }

    /**
     * Inflates the layout into the swipe-back layout, which becomes the content view.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, swipeBackLayout, false);
        swipeBackLayout.addView(view);
        super.setContentView(swipeBackLayout);
    }

    public void setDragEdge(SwipeBackLayoutActivity.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        swipeBackLayout.setEnableSwipe(enableSwipe);
    }
}
