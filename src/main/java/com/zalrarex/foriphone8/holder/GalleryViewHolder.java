/*
 * Holds one grid cell that shows two stacked image views. Each image is sized as a square half the
 * big-media height, and each tap goes to the adapter's callback with the cell position and which
 * image was hit.
 */
package com.zalrarex.foriphone8.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.adapter.GalleryAdapter;

public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView imTop;
    private ImageView imBottom;
    private GalleryAdapter.ClickItem clickItem;

    public GalleryViewHolder(View itemView, GalleryAdapter.ClickItem clickItem, Context context) {
        super(itemView);
        // getDimension returns pixels as a float, and the int cast truncates after halving, so
        // 201.0 px gives 100 px per side.
        int w = (int) (context.getResources().getDimension(R.dimen.height_big_media) / 2);
        // One params object is shared by both images, so a later change to it resizes both.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        imTop = itemView.findViewById(R.id.im_item_gallery_top);
        imTop.setOnClickListener(this);
        imBottom = itemView.findViewById(R.id.im_item_gallery_bottom);
        imBottom.setOnClickListener(this);
        imTop.setLayoutParams(params);
        imBottom.setLayoutParams(params);
        this.clickItem = clickItem;
    }

    public ImageView getImTop() {
        return imTop;
    }

    public ImageView getImBottom() {
        return imBottom;
    }

    @Override
    public void onClick(View v) {
        // True marks the top image and false the bottom; taps on any other view id are ignored.
        switch (v.getId()) {
            case R.id.im_item_gallery_top:
                clickItem.clickImage(getPosition(), true);
                break;
            case R.id.im_item_gallery_bottom:
                clickItem.clickImage(getPosition(), false);
                break;
        }
    }

}
