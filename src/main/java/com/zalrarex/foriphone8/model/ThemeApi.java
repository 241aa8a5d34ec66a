/*
 * Theme record with name, download count, thumbnail and file links and a state string, readable
 * through public fields or getters.
 */
package com.zalrarex.foriphone8.model;

public class ThemeApi {
    public String name;
    /**
     * Boxed Integer, so it stays null when unset, and unboxing it to int then throws
     * NullPointerException.
     */
    public Integer downloads;
    public String linkThumb;
    public String linkFile;
    public String state;

    public ThemeApi() {
    }

    public ThemeApi(String name, Integer downloads, String linkThumb, String linkFile, String state) {
        this.name = name;
        this.downloads = downloads;
        this.linkThumb = linkThumb;
        this.linkFile = linkFile;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public String getLinkThumb() {
        return linkThumb;
    }

    public String getLinkFile() {
        return linkFile;
    }

    public String getState() {
        return state;
    }
}
