/*
 * Lists the file names in one asset folder on a background thread and hands them to an
 * OnListenerLoadSticker callback on the main thread. readSticker does the work and is public, so
 * it can also be called directly and synchronously.
 */
package com.zalrarex.foriphone8.asynctask;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadImageStickersAssets extends AsyncTask<Void, Void, ArrayList<String>> {
    private Context context;
    private String nameFolder;
    private OnListenerLoadSticker onListenerLoadSticker;

    public LoadImageStickersAssets(Context context, String nameFolder, OnListenerLoadSticker listerLoadSticker) {
        this.context = context;
        this.nameFolder = nameFolder;
        this.onListenerLoadSticker = listerLoadSticker;
    }

    public ArrayList<String> readSticker() {
        ArrayList<String> arrImageSticker = null;
        AssetManager assetManager = context.getAssets();
        try {
            // AssetManager.list returns names relative to nameFolder, not full paths, so callers
            // must prefix the folder to open a file.
            String[] listFile = assetManager.list(nameFolder);
            List<String> list = Arrays.asList(listFile);
            arrImageSticker = new ArrayList<>();
            arrImageSticker.addAll(list);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null only when list throws IOException; otherwise it returns a new mutable list,
        // possibly empty.
        return arrImageSticker;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        return readSticker();
    }

    @Override
    protected void onPostExecute(ArrayList<String> arrList) {
        // The listener is called before the superclass hook and receives null when reading failed.
        onListenerLoadSticker.onComplete(arrList);
        super.onPostExecute(arrList);
    }

    public interface OnListenerLoadSticker {
        void onComplete(ArrayList<String> arrList);
    }
}
