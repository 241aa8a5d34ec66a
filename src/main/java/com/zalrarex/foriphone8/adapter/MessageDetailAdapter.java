package com.zalrarex.foriphone8.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.callback.OnListenerItemCallback;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.utils.HelpUtils;

import io.realm.RealmResults;

/**
 * Message rows of one conversation over the live RealmResults, so the rows follow the results
 * after notifyDataSetChanged. Incoming messages (type 1) are grey bubbles on the left; outgoing
 * ones are on the right, blue for typeMMS 4 and green otherwise. A position passed to the callback
 * is an index into the same results.
 */
public class MessageDetailAdapter extends ArrayAdapter<ItemMessage> {

    private Context context;
    private RealmResults<ItemMessage> arrMessage;
    private OnListenerItemCallback onListenerItemCallback;

    private int offsetPx;
    private float maxMove;
    protected int colorContent;

    public MessageDetailAdapter(Context context, int resource, RealmResults<ItemMessage> objects) {
        super(context, resource, objects);
        this.context = context;
        this.arrMessage = objects;
        maxMove = context.getResources().getDimension(R.dimen.text_date_move);
        // Read once, here, as in the thread list.
        colorContent = ThemeControler.getInstance().getColorContentSms();
    }

    public void setOnListenerItemCallback(OnListenerItemCallback onListenerItemCallback) {
        this.onListenerItemCallback = onListenerItemCallback;
    }

    /**
     * Moves the outgoing bubbles offsetPx to the left and slides each message's time in from the
     * right edge by the same amount; 0 puts everything back and hides the times.
     */
    public void setChangeLayout(int offsetPx) {
        this.offsetPx = offsetPx;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrMessage.size();
    }

    @Override
    public ItemMessage getItem(int position) {
        return arrMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_detail, parent, false);
            holder.txtDate = convertView.findViewById(R.id.txt_item_date);
            holder.txtDate.setTextColor(colorContent);
            holder.layoutContent = convertView.findViewById(R.id.layout_item_content);
            holder.imgLike = convertView.findViewById(R.id.img_item_like);
            holder.imgPicture = convertView.findViewById(R.id.img_item_picture);
            holder.imgSticker = convertView.findViewById(R.id.img_item_sticker);
            holder.txtMessage = convertView.findViewById(R.id.txt_item_message);
            holder.txtStatus = convertView.findViewById(R.id.txt_item_status);
            holder.txtTime = convertView.findViewById(R.id.txt_item_time);
            holder.txtTime.setTextColor(colorContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemMessage itemMessage = arrMessage.get(position);
        final int type = itemMessage.realmGet$type();
        final int typeMMS = itemMessage.realmGet$typeMMS();
        String body = itemMessage.realmGet$body();
        boolean isPicture = typeMMS == 1 || typeMMS == 5;
        boolean isSticker = typeMMS == 7 || typeMMS == 8;

        // The day and hour head the first message and every message on a new day.
        if (position == 0 || HelpUtils.isDifferentDay(arrMessage.get(position - 1).realmGet$date(), itemMessage.realmGet$date())) {
            holder.txtDate.setVisibility(View.VISIBLE);
            holder.txtDate.setText(HelpUtils.timeAgo(itemMessage.realmGet$date()) + " " + HelpUtils.longToHour(itemMessage.realmGet$date()));
        } else {
            holder.txtDate.setVisibility(View.GONE);
        }

        holder.txtTime.setText(HelpUtils.longToHour(itemMessage.realmGet$date()));
        holder.txtTime.setTranslationX(maxMove - offsetPx);
        holder.txtTime.setVisibility(offsetPx > 0 ? View.VISIBLE : View.INVISIBLE);

        if (type == 1) {
            holder.layoutContent.setGravity(Gravity.LEFT);
            holder.layoutContent.setTranslationX(0);
            holder.txtMessage.setTextColor(Color.parseColor("#000000"));
            holder.txtMessage.setBackground(getBubble(R.drawable.bubble_you, Color.parseColor("#E5E4E9")));
        } else {
            holder.layoutContent.setGravity(Gravity.RIGHT);
            holder.layoutContent.setTranslationX(-offsetPx);
            holder.txtMessage.setTextColor(Color.parseColor("#ffffff"));
            holder.txtMessage.setBackground(getBubble(R.drawable.bubble_me, Color.parseColor(typeMMS == 4 ? "#1181FF" : "#7EC965")));
        }

        // Type 5 is a send that failed.
        holder.txtStatus.setVisibility(type == 5 ? View.VISIBLE : View.GONE);

        int iconLike = getIconLike(itemMessage.realmGet$isLike());
        if (iconLike != 0) {
            holder.imgLike.setVisibility(View.VISIBLE);
            holder.imgLike.setImageResource(iconLike);
        } else {
            holder.imgLike.setVisibility(View.GONE);
        }

        if (isPicture && itemMessage.realmGet$dataMMS() != null) {
            holder.imgPicture.setVisibility(View.VISIBLE);
            holder.imgPicture.setImageBitmap(HelpUtils.byteToBitmap(itemMessage.realmGet$dataMMS()));
        } else {
            holder.imgPicture.setVisibility(View.GONE);
            holder.imgPicture.setImageDrawable(null);
        }

        // A sticker's body is its asset path, file:///android_asset/<folder>/<file>.
        if (isSticker) {
            holder.imgSticker.setVisibility(View.VISIBLE);
            Glide.with(context).load(body).into(holder.imgSticker);
        } else {
            Glide.clear(holder.imgSticker);
            holder.imgSticker.setVisibility(View.GONE);
        }

        // Pictures show their caption when they have one; audio with no text shows the MMS
        // placeholder used by the thread list.
        if (!isSticker && body != null && !body.isEmpty()) {
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setText(body);
        } else if (typeMMS == 2 || typeMMS == 6) {
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setText("<This is message MMS>");
        } else {
            holder.txtMessage.setVisibility(View.GONE);
        }

        // The bubble sits in layout_item_content, in the row, in the list: the three ancestors the
        // long-press popup adds up for its position.
        holder.txtMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onListenerItemCallback.onLongClickItemContent(position, v, type, typeMMS);
                return true;
            }
        });

        holder.imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListenerItemCallback.onClickItemContentImage(position, holder.imgPicture);
            }
        });

        View.OnLongClickListener onLongClickImage = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onListenerItemCallback.onLongClickItemImageView(position, typeMMS);
                return true;
            }
        };
        holder.imgPicture.setOnLongClickListener(onLongClickImage);
        holder.imgSticker.setOnLongClickListener(onLongClickImage);

        return convertView;
    }

    /**
     * A fresh copy of the bubble drawable tinted with color, as the like dialog draws it.
     */
    private Drawable getBubble(int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * The icon of the reaction names the like dialog sends; 0 for none.
     */
    static int getIconLike(String reaction) {
        if (reaction == null) {
            return 0;
        }
        switch (reaction) {
            case "like":
                return R.drawable.ic_like;
            case "love":
                return R.drawable.ic_love;
            case "unlike":
                return R.drawable.ic_unlike;
            case "haha":
                return R.drawable.ic_haha;
            case "cham":
                return R.drawable.ic_cham;
            case "question":
                return R.drawable.ic_question;
            default:
                return 0;
        }
    }

    private class ViewHolder {
        TextView txtDate, txtMessage, txtStatus, txtTime;
        LinearLayout layoutContent;
        ImageView imgLike, imgPicture, imgSticker;
    }
}
