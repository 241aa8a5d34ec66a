package com.zalrarex.foriphone8.utils;

public class ImageUtils {
    /**
     * Five icon resource ids for the tab layout.
     */
    public static int[] imageIconTabLayout = new int[]{2130837967, 2130837969, 2130837968, 2130837966, 2130837965};
}
