/*
 * Holds one row of a share list: the constructor finds the icon and label views once, and
 * setUpViewHolder copies a BasicShare's drawable and name into them each time the row is bound.
 */
package com.zalrarex.foriphone8.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.model.BasicShare;

public class ShareHolder extends RecyclerView.ViewHolder {
    private ImageView imgShareApp;
    private TextView txtNameApp;

    /**
     * Both ids must exist in the row layout, or the fields stay null and binding will throw.
     */
    public ShareHolder(View itemView) {
        super(itemView);

        imgShareApp = itemView.findViewById(R.id.img_icon_app);
        txtNameApp = itemView.findViewById(R.id.txt_name_app);

    }

    /**
     * Sets both views on every bind, because a recycled holder still shows the previous row's icon
     * and name.
     */
    public void setUpViewHolder(BasicShare basic) {

        imgShareApp.setImageDrawable(basic.getImageApp());
        txtNameApp.setText(basic.getNameApp());


    }
}
