/*
 * Keeps five sticker tab drawable resource IDs in one shared static array.
 */
package com.zalrarex.foriphone8.utils;

import com.zalrarex.foriphone8.R;

public class ImageUtils {
    public static int[] imageIconTabLayout = new int[]{R.drawable.sticker_tab_1, R.drawable.sticker_tab_2, R.drawable.sticker_tab_3,
            R.drawable.sticker_tab_4, R.drawable.sticker_tab_5};
}
