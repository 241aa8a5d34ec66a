/*
 * Binds a list of BasicShare entries to item_share rows through ShareHolder and forwards each tap
 * to the OnClickItemShare set with setOnClickItemShare. That listener must be set before the first
 * tap, because the click handler calls it without a null check.
 */
package com.zalrarex.foriphone8.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.model.BasicShare;
import com.zalrarex.foriphone8.viewholder.ShareHolder;

import java.util.ArrayList;

/**
 * Row of apps that can receive a shared image; a tap reports the app to the listener.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareHolder> {

    private ArrayList<BasicShare> arrShare;
    private OnClickItemShare onClickItemShare;

    /**
     * Keeps the caller's list itself, so the row count and items follow that list.
     */
    public ShareAdapter(ArrayList<BasicShare> arrShare) {
        this.arrShare = arrShare;
    }

    public void setOnClickItemShare(OnClickItemShare onClickItemShare) {
        this.onClickItemShare = onClickItemShare;
    }

    @Override
    public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
        return new ShareHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShareHolder holder, int position) {
        holder.setUpViewHolder(arrShare.get(position));
        // A new listener is set on each bind. It reads the adapter position at tap time rather
        // than the bound position, so a moved row reports the entry now under it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemShare.onClickShare(arrShare.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrShare.size();
    }

    public interface OnClickItemShare {
        void onClickShare(BasicShare basicShare);
    }
}
