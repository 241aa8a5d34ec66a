/*
 * Read-only holder for an icon Drawable, two name strings and a package name, all fixed at
 * construction.
 */
package com.zalrarex.foriphone8.model;

import android.graphics.drawable.Drawable;

public class BasicShare {
    private Drawable imageApp;
    private String nameApp;
    private String packageName;
    private String name;

    /**
     * Keeps the Drawable reference as passed, not a copy, so later changes to that Drawable show
     * here.
     */
    public BasicShare(Drawable imageApp, String nameApp, String packageName, String name) {
        this.imageApp = imageApp;
        this.nameApp = nameApp;
        this.packageName = packageName;
        this.name = name;
    }

    public Drawable getImageApp() {
        return imageApp;
    }

    public String getNameApp() {
        return nameApp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}
