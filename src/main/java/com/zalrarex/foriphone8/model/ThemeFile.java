/*
 * Immutable triple of a theme name and two paths, thumbnail and JSON, all set once in the
 * constructor with no setters.
 */
package com.zalrarex.foriphone8.model;

public class ThemeFile {
    private String themeName;
    private String pathThumb;
    private String pathJson;

    public ThemeFile(String themeName, String pathThumb, String pathJson) {
        this.themeName = themeName;
        this.pathThumb = pathThumb;
        this.pathJson = pathJson;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getPathThumb() {
        return pathThumb;
    }

    public String getPathJson() {
        return pathJson;
    }
}
