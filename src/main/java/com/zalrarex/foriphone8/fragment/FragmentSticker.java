/*
 * Fills one page of the sticker panel from one assets folder. newInstance puts the folder name
 * into the arguments. onViewCreated reads it back, sets a four-column grid and starts
 * LoadImageStickersAssets, whose onComplete callback installs a StickerAdapter over the returned
 * file names. The adapter turns each name into a full path, loads it with Glide and reports taps
 * to the activity.
 */
package com.zalrarex.foriphone8.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.asynctask.LoadImageStickersAssets;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.holder.StickerHolder;

import java.util.ArrayList;

/**
 * One page of the sticker panel: a grid of the images in one assets folder. A tap hands the
 * sticker's path (Constant.pathStickers + "/" + folder + "/" + file) to the host activity, which
 * must implement OnListenerSticker.
 */
public class FragmentSticker extends Fragment implements LoadImageStickersAssets.OnListenerLoadSticker {

    private static final String KEY_NAME_FOLDER = "KEY_NAME_FOLDER";

    @BindView(R.id.recycler_sticker)
    RecyclerView recyclerSticker;

    private String nameFolder;

    public FragmentSticker() {
    }

    public static FragmentSticker newInstance(String nameFolder) {
        FragmentSticker fragment = new FragmentSticker();
        // The name goes through arguments rather than a field because the system restores
        // arguments when it rebuilds the fragment with its empty constructor.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME_FOLDER, nameFolder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameFolder = getArguments().getString(KEY_NAME_FOLDER);
        recyclerSticker.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The file names arrive later through onComplete; until then the grid has no adapter and
        // shows nothing. Each new view starts a fresh load.
        new LoadImageStickersAssets(getContext(), nameFolder, this).execute();
    }

    /**
     * arrList is null when the folder could not be listed; the page then stays empty.
     */
    @Override
    public void onComplete(ArrayList<String> arrList) {
        if (arrList != null) {
            recyclerSticker.setAdapter(new StickerAdapter(arrList));
        }
    }

    /**
     * Activity callback for a sticker tap.
     */
    public interface OnListenerSticker {
        void onClickItemSticker(String pathSticker);
    }

    /**
     * Cells of one folder; each loads its image from the assets through its file URI.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {

        private ArrayList<String> arrSticker;

        StickerAdapter(ArrayList<String> arrSticker) {
            this.arrSticker = arrSticker;
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
            return new StickerHolder(view);
        }

        @Override
        public void onBindViewHolder(final StickerHolder holder, int position) {
            // nameFolder is read from the fragment at bind time. With folder "cats" and file
            // "a.png", the path is Constant.pathStickers + "/cats/a.png".
            final String pathSticker = Constant.pathStickers + "/" + nameFolder + "/" + arrSticker.get(position);
            Glide.with(getContext()).load(pathSticker).into(holder.getImgIcon());
            // A new listener on each bind captures this cell's own path, so a recycled holder
            // never reports the sticker it showed before. The cast throws ClassCastException if
            // the activity does not implement OnListenerSticker.
            holder.getImgIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnListenerSticker) getActivity()).onClickItemSticker(pathSticker);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the names from the loader, so an empty folder gives an empty grid.
            return arrSticker.size();
        }
    }
}
