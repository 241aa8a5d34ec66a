package com.zalrarex.foriphone8.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrarex.foriphone8.fragment.FragmentSticker;

/**
 * Pages of the sticker panel, one FragmentSticker per sticker folder in the assets. Page i goes
 * with the tab icon ImageUtils.imageIconTabLayout[i], so there must be at least as many folders
 * as icons.
 */
public class PagerStickerAdapter extends FragmentPagerAdapter {

    private static final String[] NAME_FOLDERS = {"sticker_1", "sticker_2", "sticker_3", "sticker_4", "sticker_5"};

    public PagerStickerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentSticker.newInstance(NAME_FOLDERS[position]);
    }

    @Override
    public int getCount() {
        return NAME_FOLDERS.length;
    }
}
