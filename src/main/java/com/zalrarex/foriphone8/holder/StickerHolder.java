/*
 * Caches the icon image view of a sticker item so binding code can set its picture without looking
 * it up again.
 */
package com.zalrarex.foriphone8.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zalrarex.foriphone8.R;

public class StickerHolder extends RecyclerView.ViewHolder {

    private ImageView imgIcon;

    public StickerHolder(View itemView) {
        super(itemView);
        imgIcon = itemView.findViewById(R.id.image_icon);
    }

    public ImageView getImgIcon() {
        return imgIcon;
    }
}
