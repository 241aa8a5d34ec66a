package com.zalrarex.foriphone8.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.adapter.GalleryAdapter;

/**
 * Header row sharing the gallery click callback: the camera tile reports true, anything else
 * false, both with this holder's position.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Click callback, not an index.
     */
    private GalleryAdapter.ClickItem position;

    public HeaderViewHolder(View itemView, GalleryAdapter.ClickItem position) {
        super(itemView);
        this.position = position;

        RelativeLayout rlCamera = (RelativeLayout) itemView.findViewById(R.id.rl_header_camera);
        rlCamera.setOnClickListener(this);

        RelativeLayout rlGallery = (RelativeLayout) itemView.findViewById(R.id.rl_header_gallery);
        rlGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_header_camera:
                position.clickImage(getPosition(), true);
                break;
            // Any other view given this listener is treated as the gallery tile.
            default:
                position.clickImage(getPosition(), false);
                break;
        }
    }
}
