// Stand-in for android.app.wallpaper.WallpaperDescription, an Android 16 class that the SDK 35
// android-all jar lacks but Robolectric 4.18.1's ShadowWallpaperManager names in its method
// signatures: without it WallpaperManager cannot even be loaded under SDK 35. Only its name is
// needed; the members below are the ones that shadow links to (never called on SDK 35).
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {

    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
