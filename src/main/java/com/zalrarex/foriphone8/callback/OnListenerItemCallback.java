/*
 * Callback an item's host implements to receive long clicks and content clicks, each carrying the
 * item's position.
 */
package com.zalrarex.foriphone8.callback;

import android.view.View;
import android.widget.ImageView;

public interface OnListenerItemCallback {

    void onLongClickItemImageView(int position, int typeMMS);

    void onClickItemContentImage(int position, ImageView imageView);

    void onLongClickItemContent(int position, View view, int type, int typeMMS);

}
