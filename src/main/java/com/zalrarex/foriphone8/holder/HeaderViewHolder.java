/*
 * Binds the header's camera and gallery areas and reports taps through the same callback the
 * gallery cells use. It passes true for the camera area and false for anything else.
 */
package com.zalrarex.foriphone8.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.adapter.GalleryAdapter;

public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private GalleryAdapter.ClickItem clickItem;

    public HeaderViewHolder(View itemView, GalleryAdapter.ClickItem clickItem) {
        super(itemView);
        this.clickItem = clickItem;

        RelativeLayout rlCamera = itemView.findViewById(R.id.rl_header_camera);
        rlCamera.setOnClickListener(this);

        RelativeLayout rlGallery = itemView.findViewById(R.id.rl_header_gallery);
        rlGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the camera id is matched, so every other clicked view falls to false; here that is
        // only the gallery area.
        switch (v.getId()) {
            case R.id.rl_header_camera:
                clickItem.clickImage(getPosition(), true);
                break;
            default:
                clickItem.clickImage(getPosition(), false);
                break;
        }
    }
}
