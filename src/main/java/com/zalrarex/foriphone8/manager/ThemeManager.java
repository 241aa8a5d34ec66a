/*
 * Finds theme folders under Constant.PATH_THEME that hold both a thumbnail and a JSON file,
 * keeping them in one list on a shared instance, from which getNameTheme reads names as last
 * loaded.
 */
package com.zalrarex.foriphone8.manager;

import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.model.ThemeFile;

import java.io.File;
import java.util.ArrayList;

public class ThemeManager {
    private static ThemeManager intansce;
    /**
     * Cleared and refilled by each load; callers get this same object, so it changes under them on
     * the next load.
     */
    private ArrayList<ThemeFile> themeFileList = new ArrayList<>();

    public static ThemeManager getIntansce() {
        if (intansce == null) {
            intansce = new ThemeManager();
        }
        return intansce;
    }

    public ArrayList<ThemeFile> loadThumTheme() {
        themeFileList.clear();
        File file = new File(Constant.PATH_THEME);
        if(file.exists()){
            String[] fileTheme = file.list();
            // list() gives null when the path is a plain file or cannot be read; no themes then.
            for (int i = 0; fileTheme != null && i < fileTheme.length; i++) {
                // Names are joined straight onto PATH_THEME, so that path must end with a
                // separator.
                File fileThemeChild = new File(Constant.PATH_THEME + fileTheme[i]);
                if (fileThemeChild.exists()) {
                    String pathThumb = Constant.PATH_THEME + fileTheme[i] +"/" + Constant.THUMB_THEME;
                    File fileThumb = new File(pathThumb);
                    String pathJson = Constant.PATH_THEME + fileTheme[i] +"/" + Constant.JSON_THEME;
                    File fileJson = new File(pathJson);
                    // A folder with a thumbnail but no JSON, or the reverse, is skipped.
                    if (fileThumb.exists() && fileJson.exists()){
                        themeFileList.add(new ThemeFile(fileTheme[i],pathThumb,pathJson));
                    }
                }
            }
        }
        return themeFileList;
    }

    public String getNameTheme(int pos){
        // An empty list, as before any load, gives the default; otherwise pos must lie in 0 to
        // size-1.
        return  themeFileList.size()>0?themeFileList.get(pos).getThemeName(): Constant.DEFAULT_THEME;
    }

}
