/*
 * Binds ThemeFile entries to item_theme cells. onBindViewHolder loads the thumbnail from its local
 * path with Glide and sets the name, and each ThemeHolder sends taps to the ItemClickListener as a
 * list position. The title colour is read from the current theme model once, when the adapter is
 * built. The click listener must be set before the first tap, since ThemeHolder calls it without a
 * null check.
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
import com.zalrarex.foriphone8.model.ThemeFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the themes stored on the phone: each cell shows the theme's thumbnail file and name.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    private Context context;
    private ArrayList<ThemeFile> arrTheme;
    private ItemClickListener itemClickListener;
    private int colorTitle;

    public ThemeAdapter(Context context, ArrayList<ThemeFile> arrTheme) {
        this.context = context;
        this.arrTheme = arrTheme;
        // Read once here, and every holder made later reuses this value, so a theme change
        // recolours the names only in a new adapter.
        colorTitle = ThemeControler.getInstance().getColorTitleSms();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        ThemeFile themeFile = arrTheme.get(position);
        // getPathThumb is a path on the phone, wrapped in File so Glide loads the thumbnail from
        // disk.
        Glide.with(context).load(new File(themeFile.getPathThumb())).into(holder.imgThumb);
        holder.txtName.setText(themeFile.getThemeName());
    }

    @Override
    public int getItemCount() {
        return arrTheme.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgThumb;
        private TextView txtName;

        ThemeHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.img_theme_thumb);
            txtName = itemView.findViewById(R.id.txt_theme_name);
            txtName.setTextColor(colorTitle);
            // The holder is its own listener and is set once per view, so rebinding creates no new
            // listeners.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
