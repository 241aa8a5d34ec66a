package com.zalrarex.foriphone8.adapter;

import android.content.Context;
import android.graphics.Color;

import com.zalrarex.foriphone8.model.ItemMessage;

import io.realm.RealmResults;

/**
 * Message rows of the reply popup, drawn over the blurred wallpaper. Rows are built as in
 * MessageDetailAdapter, with white day headers and without the drag that reveals the times.
 */
public class MessageDetailReplyAdapter extends MessageDetailAdapter {

    public MessageDetailReplyAdapter(Context context, int resource, RealmResults<ItemMessage> objects) {
        super(context, resource, objects);
        colorContent = Color.WHITE;
    }
}
