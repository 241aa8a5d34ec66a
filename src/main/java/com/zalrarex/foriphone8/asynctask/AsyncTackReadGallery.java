/*
 * Queries the device's external image store on a background thread, newest modified first, and
 * packs the file paths into ItemGallery pairs. The resulting list goes to a ReadGalleryComplete
 * callback on the main thread.
 */
package com.zalrarex.foriphone8.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zalrarex.foriphone8.model.ItemGallery;

import java.util.ArrayList;

public class AsyncTackReadGallery extends AsyncTask<Void, Void, ArrayList<ItemGallery>> {
    private ReadGalleryComplete readGalleryComplete;
    private Context context;
    /**
     * Projection order matters: doInBackground reads DATA by index 0, and DATE_MODIFIED is never
     * read back.
     */
    private final String[] COLUMN = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED};

    public AsyncTackReadGallery(Context context, ReadGalleryComplete readGalleryComplete) {
        this.context = context;
        this.readGalleryComplete = readGalleryComplete;
    }

    @Override
    protected ArrayList<ItemGallery> doInBackground(Void... voids) {
        ArrayList<ItemGallery> arrUri = new ArrayList<>();
        // A null cursor is handled below, and the result then holds only the leading null entry.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                COLUMN, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        if (cursor != null) {
            cursor.moveToFirst();
            // Images are grouped two per item: top first, then bottom
            while (!cursor.isAfterLast()) {
                String uri = cursor.getString(0);
                if (arrUri.size() > 0) {
                    // Worked example with five paths p1..p5: items become (p1,p2), (p3,p4),
                    // (p5,null), so an odd count leaves the last item's bottom null.
                    if (arrUri.get(arrUri.size() - 1).uriBottom == null) {
                        arrUri.get(arrUri.size() - 1).uriBottom = uri;

                    } else {
                        ItemGallery itemGallery = new ItemGallery();
                        itemGallery.uriTop = uri;
                        arrUri.add(itemGallery);
                    }
                } else {
                    ItemGallery itemGallery = new ItemGallery();
                    itemGallery.uriTop = uri;
                    arrUri.add(itemGallery);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Leading null entry as placeholder at the first position
        arrUri.add(0, null);
        return arrUri;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemGallery> itemGalleries) {
        super.onPostExecute(itemGalleries);
        // Runs on the main thread, and the list always has at least one element, the null at index
        // 0.
        readGalleryComplete.loadComplete(itemGalleries);
    }

    public interface ReadGalleryComplete {
        void loadComplete(ArrayList<ItemGallery> itemGalleries);
    }
}
