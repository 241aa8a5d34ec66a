/*
 * Backs the thread list. Each row shows a thread's avatar, name or number, latest text, relative
 * time, attachment mark, and either an unread dot or a delete tick. Rows come from arrFilter, a
 * plain copy of the RealmResults taken at construction. changeData refills it from the results and
 * filterMessage narrows it by a prefix query, both followed by notifyDataSetChanged. setFlagDel
 * switches every row between delete mode and normal mode, and long presses on an avatar go to the
 * registered OnListenerLongClickImage.
 */
package com.zalrarex.foriphone8.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.customview.font.TextIOSLight;
import com.zalrarex.foriphone8.customview.font.TextIOSSemiBold;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.model.ThemeModel;
import com.zalrarex.foriphone8.utils.HelpUtils;
import com.joooonho.SelectableRoundedImageView;

import io.realm.RealmResults;

import java.util.ArrayList;

public class AdapterThreadMessage extends BaseAdapter {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ITEM = 1;

    /**
     * Read from ThemeControler once, in the constructor, and applied only when a row view is first
     * inflated.
     */
    private int colorContent, colorTitle;

    /**
     * The rows actually shown: getCount, getItem and getView all index into this list, while
     * arrThreadMessage stays the full source.
     */
    private ArrayList<ItemThreadMessage> arrFilter;
    private RealmResults<ItemThreadMessage> arrThreadMessage;

    /**
     * When true, rows show the per-thread tick from isDel and hide the unread mark. It is toggled
     * through setFlagDel.
     */
    private boolean flagDel;

    private OnListenerLongClickImage onListenerLongClickImage;

    public void setOnListenerLongClickImage(OnListenerLongClickImage onListenerLongClickImage) {
        this.onListenerLongClickImage = onListenerLongClickImage;
    }

    private Context context;

    private ThemeModel themeModel;

    public AdapterThreadMessage(RealmResults<ItemThreadMessage> arrThreadMessage, Context context) {
        this.arrThreadMessage = arrThreadMessage;
        // A separate list, so filtering edits it without touching the Realm results. It picks up
        // later Realm changes only when changeData or filterMessage runs.
        this.arrFilter = new ArrayList<>(arrThreadMessage);
        this.context = context;

        colorContent = ThemeControler.getInstance().getColorContentSms();
        colorTitle = ThemeControler.getInstance().getColorTitleSms();
    }

    @Override
    public int getCount() {
        return arrFilter.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ItemThreadMessage getItem(int position) {
        return arrFilter.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ItemViewHolder itemViewHolder;

        if (convertView == null) {
            itemViewHolder = new ItemViewHolder();

            // Colors and view lookups happen only for a newly inflated row. A recycled row reuses
            // the holder stored in its tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thread_message, parent, false);

            itemViewHolder.imAttach = convertView.findViewById(R.id.imHomeAttach);
            itemViewHolder.imAttach.setColorFilter(colorContent);

            itemViewHolder.imNew = convertView.findViewById(R.id.imHomeNewMessage);

            itemViewHolder.imNext = convertView.findViewById(R.id.imNext);
            itemViewHolder.imNext.setColorFilter(colorContent);

            itemViewHolder.imDel = convertView.findViewById(R.id.imHomeDelMessage);

            itemViewHolder.imTitle = convertView.findViewById(R.id.imHomeMessage);

            itemViewHolder.tvName = convertView.findViewById(R.id.tvHomeName);
            itemViewHolder.tvName.setTextColor(colorTitle);

            itemViewHolder.tvNameFirst = convertView.findViewById(R.id.txt_name_first);

            itemViewHolder.tvContent = convertView.findViewById(R.id.tvHomeContent);
            itemViewHolder.tvContent.setTextColor(colorContent);

            itemViewHolder.tvDate = convertView.findViewById(R.id.tvHomeDate);
            itemViewHolder.tvDate.setTextColor(colorContent);

            itemViewHolder.viewDivider = convertView.findViewById(R.id.view_divider);
            itemViewHolder.viewDivider.setBackgroundColor(colorContent);

            convertView.setTag(itemViewHolder);

        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        final ItemThreadMessage messageItem = arrFilter.get(position);

        // With no photo Uri, the theme category picks the avatar. In the color theme a nameless
        // thread shows the contact icon and a named one shows its first letter, so "Mai" shows
        // "M". In the image theme the theme avatar is loaded. With a photo Uri, Glide loads it
        // scaled to 100 by 100.
        if (messageItem.realmGet$uriPhoto().isEmpty()) {
            if (ThemeControler.getInstance().getCato().equals(Constant.CATO_COLOR)) {

                if (messageItem.realmGet$name().isEmpty()) {
                    itemViewHolder.tvNameFirst.setVisibility(View.GONE);
                    itemViewHolder.imTitle.setVisibility(View.VISIBLE);
                    try {
                        itemViewHolder.imTitle.setImageResource(R.drawable.ic_contact_dark);
                    } catch (Exception e) {
                    }
                } else {
                    itemViewHolder.tvNameFirst.setVisibility(View.VISIBLE);
                    itemViewHolder.imTitle.setVisibility(View.INVISIBLE);
                    itemViewHolder.tvNameFirst.setText(messageItem.realmGet$name().substring(0, 1));
                }
            } else if (ThemeControler.getInstance().getCato().equals(Constant.CATO_IMAGE)) {
                ThemeControler.loadImageToImageView(context, itemViewHolder.imTitle, Constant.ICON_AVATAR_THEME);
                itemViewHolder.tvNameFirst.setVisibility(View.GONE);
            }
        } else {
            itemViewHolder.imTitle.setVisibility(View.VISIBLE);
            itemViewHolder.tvNameFirst.setVisibility(View.GONE);
            try {
                Glide.with(context)
                        .load(Uri.parse(messageItem.realmGet$uriPhoto()))
                        .override(100, 100)
                        .into(itemViewHolder.imTitle);
            } catch (Exception e) {
            }
        }

        // Set again on every bind, so a recycled view reports the current row's name, photo Uri,
        // number and position. Returning false leaves the long press unconsumed.
        itemViewHolder.imTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onListenerLongClickImage.onLongClickImage(messageItem.realmGet$name(), messageItem.realmGet$uriPhoto(), messageItem.realmGet$number(), position);
                return false;
            }
        });

        itemViewHolder.tvNameFirst.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onListenerLongClickImage.onLongClickImage(messageItem.realmGet$name(), messageItem.realmGet$uriPhoto(), messageItem.realmGet$number(), position);
                return false;
            }
        });

        // A thread with no saved name falls back to its phone number as the title.
        if (messageItem.realmGet$name().isEmpty()) {
            itemViewHolder.tvName.setText(messageItem.realmGet$number());
        } else {
            itemViewHolder.tvName.setText(messageItem.realmGet$name());
        }

        // 0 hides the clip icon and any other value shows it. INVISIBLE keeps the icon's layout
        // space.
        if (messageItem.realmGet$hasAttach() == 0) {
            itemViewHolder.imAttach.setVisibility(View.INVISIBLE);
        } else {
            itemViewHolder.imAttach.setVisibility(View.VISIBLE);
        }

        // In delete mode the tick image mirrors isDel; otherwise a read value of 0 marks the
        // thread as unread.
        if (flagDel) {
            itemViewHolder.imDel.setVisibility(View.VISIBLE);
            itemViewHolder.imNew.setVisibility(View.GONE);
            if (messageItem.realmGet$isDel())
                itemViewHolder.imDel.setImageResource(R.drawable.ic_ticked);
            else
                itemViewHolder.imDel.setImageResource(R.drawable.no_tick);
        } else {
            itemViewHolder.imDel.setVisibility(View.GONE);
            if (messageItem.realmGet$read() == 0) {
                itemViewHolder.imNew.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.imNew.setVisibility(View.GONE);
            }
        }

        itemViewHolder.tvDate.setText(HelpUtils.timeAgo(messageItem.realmGet$date()));

        // An empty body shows the MMS placeholder text. A null body leaves the text view
        // unchanged.
        if (messageItem.realmGet$body() != null) {
            if (messageItem.realmGet$body().isEmpty()) {
                itemViewHolder.tvContent.setText("<This is message MMS>");
            } else {
                itemViewHolder.tvContent.setText(messageItem.realmGet$body());
            }
        }

        return convertView;
    }

    /**
     * Rebuilds the visible list from the full results, which drops any active filter.
     */
    public void changeData() {
        arrFilter.clear();
        arrFilter.addAll(arrThreadMessage);
        notifyDataSetChanged();
    }

    public boolean isFlagDel() {
        return flagDel;
    }

    /**
     * Redraws all rows so every row switches mode at once.
     */
    public void setFlagDel(boolean flagDel) {
        this.flagDel = flagDel;
        notifyDataSetChanged();
    }

    private class ItemViewHolder {
        ImageView imAttach, imNew, imNext, imDel, imBackground;
        SelectableRoundedImageView imTitle;
        TextIOSSemiBold tvName;
        TextView tvDate, tvNameFirst;
        TextIOSLight tvContent;
        View viewDivider;
    }

    /**
     * An empty query restores every thread. Otherwise a thread is kept when its lowercased number
     * or name starts with the query, compared as given; for example, "09" keeps number
     * "0912345678". regionMatches returns false when the query is longer than the field.
     */
    public void filterMessage(String query) {
        arrFilter.clear();
        if (query.isEmpty()) {
            arrFilter.addAll(arrThreadMessage);
        } else {
            for (int i = 0; i < arrThreadMessage.size(); i++) {
                if (arrThreadMessage.get(i).realmGet$number().toLowerCase().regionMatches(0, query, 0, query.length())
                        || arrThreadMessage.get(i).realmGet$name().toLowerCase().regionMatches(0, query, 0, query.length())) {
                    arrFilter.add(arrThreadMessage.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Listener Long Click Image
     */
    public interface OnListenerLongClickImage {
        /**
         * pos is the row position in the filtered list, not in the Realm results.
         */
        void onLongClickImage(String name, String stringUri, String phoneNumber, int pos);
    }

}
