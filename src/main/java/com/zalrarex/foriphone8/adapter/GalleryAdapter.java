package com.zalrarex.foriphone8.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.holder.GalleryViewHolder;
import com.zalrarex.foriphone8.holder.HeaderViewHolder;
import com.zalrarex.foriphone8.model.ItemGallery;

import java.util.ArrayList;

/**
 * Horizontal gallery strip of the attachment panel. Position 0 (the null placeholder put there by
 * AsyncTackReadGallery) is the camera/picker header; every other position shows two images.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ITEM = 1;

    private Context context;
    private ArrayList<ItemGallery> arrGallery;
    private ClickItem clickItem;

    public GalleryAdapter(Context context, ArrayList<ItemGallery> arrGallery, ClickItem clickItem) {
        this.context = context;
        this.arrGallery = arrGallery;
        this.clickItem = clickItem;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_HEADER : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_header, parent, false);
            return new HeaderViewHolder(view, clickItem);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new GalleryViewHolder(view, clickItem, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GalleryViewHolder) {
            GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;
            ItemGallery itemGallery = arrGallery.get(position);
            Glide.with(context).load(itemGallery.uriTop).centerCrop().into(galleryViewHolder.getImTop());
            // The last item of an odd count has no bottom image.
            if (itemGallery.uriBottom == null) {
                galleryViewHolder.getImBottom().setVisibility(View.INVISIBLE);
            } else {
                galleryViewHolder.getImBottom().setVisibility(View.VISIBLE);
                Glide.with(context).load(itemGallery.uriBottom).centerCrop().into(galleryViewHolder.getImBottom());
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrGallery.size();
    }

    /**
     * At position 0, true is the camera and false the picker. At other positions, true is the
     * item's uriTop and false its uriBottom.
     */
    public interface ClickItem {
        void clickImage(int position, boolean isTop);
    }
}
