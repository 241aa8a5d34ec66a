/*
 * Binds ThemeApi entries to item_theme_api cells. onBindViewHolder passes the thumbnail link to
 * Glide, which fetches it, and fills in the name and download count. Each ThemeApiHolder reports
 * taps to the ItemClickListener as a position in the same list. Both text colours are read from
 * the current theme model once, at construction, and are applied as each holder is created. The
 * listener must be set before the first tap, because it is called without a null check.
 */
package com.zalrarex.foriphone8.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.model.ThemeApi;

import java.util.ArrayList;

/**
 * Grid of the server's themes: each cell shows the remote thumbnail, the name and the download
 * count. It keeps the list it is given, so themes added to it later show after
 * notifyDataSetChanged.
 */
public class ThemeApiAdapter extends RecyclerView.Adapter<ThemeApiAdapter.ThemeApiHolder> {

    private Context context;
    private ArrayList<ThemeApi> arrThemeApi;
    private ItemClickListener itemClickListener;
    private int colorTitle, colorContent;

    public ThemeApiAdapter(Context context, ArrayList<ThemeApi> arrThemeApi) {
        this.context = context;
        this.arrThemeApi = arrThemeApi;
        colorTitle = ThemeControler.getInstance().getColorTitleSms();
        // The content colour is used for the download count and the title colour for the name.
        colorContent = ThemeControler.getInstance().getColorContentSms();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ThemeApiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme_api, parent, false);
        return new ThemeApiHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeApiHolder holder, int position) {
        ThemeApi themeApi = arrThemeApi.get(position);
        Glide.with(context).load(themeApi.getLinkThumb()).into(holder.imgThumb);
        holder.txtName.setText(themeApi.getName());
        // The count is joined to a fixed suffix, so 120 is shown as "120 downloads".
        holder.txtDownloads.setText(themeApi.getDownloads() + " downloads");
    }

    @Override
    public int getItemCount() {
        return arrThemeApi.size();
    }

    /**
     * A tap starts the download of that theme.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    class ThemeApiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgThumb;
        private TextView txtName;
        private TextView txtDownloads;

        /**
         * Colours are set here, not in onBindViewHolder, because they are the same for every cell
         * of this adapter.
         */
        ThemeApiHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.img_theme_api_thumb);
            txtName = itemView.findViewById(R.id.txt_theme_api_name);
            txtName.setTextColor(colorTitle);
            txtDownloads = itemView.findViewById(R.id.txt_theme_api_downloads);
            txtDownloads.setTextColor(colorContent);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time and indexes the list given to the constructor.
            itemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
