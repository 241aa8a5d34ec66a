/*
 * Fetches an archive through URLConnection on a background thread and writes it to a temp file in
 * the cache directory. It then unpacks the archive into a folder for the theme and deletes the
 * temp file. The worker thread never touches the nested DialogDownload directly: it posts each
 * progress update, and the final dismiss and callback, through a handler on the main looper. Each
 * DownloadManager holds one themeName, so every downloadFile call on the same instance installs
 * into the same folder.
 */
package com.zalrarex.foriphone8.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.constant.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a theme from the server and installs it. The file is a zip archive whose entries are
 * unpacked into Constant.PATH_THEME + themeName + "/", where ThemeManager lists it. A progress
 * dialog shows while it runs. The result reaches CheckDownload on the main thread: the theme's
 * folder on success, null on failure.
 */
public class DownloadManager {

    private static final String TAG_DIALOG_DOWNLOAD = "TAG_DIALOG_DOWNLOAD";

    private FragmentManager fragmentManager;
    private Context context;
    private String themeName;
    private CheckDownload checkDownload;
    /**
     * Tied to the main looper, so posts from the worker thread run on the UI thread whichever
     * thread built this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadManager(FragmentManager fragmentManager, Context context, String themeName, CheckDownload checkDownload) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.themeName = themeName;
        this.checkDownload = checkDownload;
    }

    /**
     * link is any URL that URLConnection opens (http, https or file); type names the temporary
     * download file.
     */
    public void downloadFile(final String link, final String type) {
        // The dialog is shown before the worker starts, so progress posts always have a fragment
        // to target. show only queues a transaction, which is why setProgress copes with views
        // that are not built yet.
        final DialogDownload dialogDownload = DialogDownload.newInstance(themeName);
        dialogDownload.show(fragmentManager, TAG_DIALOG_DOWNLOAD);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // createTempFile needs a prefix of at least three characters and adds a unique
                    // part, so parallel downloads of the same type do not share a file.
                    File fileZip = File.createTempFile(type, ".zip", context.getCacheDir());
                    download(link, fileZip, dialogDownload);
                    // PATH_THEME is concatenated directly, so it has to end with a separator for
                    // themeName to become its own folder.
                    String pathTheme = Constant.PATH_THEME + themeName + "/";
                    unzip(fileZip, new File(pathTheme));
                    // The zip is deleted only after a successful unpack; after an IOException it
                    // stays in the cache directory and result stays null.
                    fileZip.delete();
                    result = pathTheme;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // result is assigned twice above, so it is not effectively final; the anonymous
                // Runnable can only capture this final copy.
                final String check = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the callback runs, and both steps happen
                        // on the main thread.
                        dialogDownload.dismiss();
                        checkDownload.checkData(check);
                    }
                });
            }
        }).start();
    }

    private void download(String link, File fileZip, final DialogDownload dialogDownload) throws IOException {
        URLConnection connection = new URL(link).openConnection();
        connection.connect();
        // -1 when the server does not send a length; the bar then stays at 0.
        int length = connection.getContentLength();
        InputStream input = new BufferedInputStream(connection.getInputStream());
        OutputStream output = new FileOutputStream(fileZip);
        byte[] buffer = new byte[8192];
        long total = 0;
        int count;
        while ((count = input.read(buffer)) != -1) {
            total += count;
            output.write(buffer, 0, count);
            if (length > 0) {
                // Percent of bytes so far. For example, after two 8192-byte reads of a 32768-byte
                // body, total is 16384, and 16384 * 100 / 32768 = 50. total is a long, so the
                // multiplication does not overflow for large files.
                final int progress = (int) (total * 100 / length);
                // One post per buffer read. The main-thread queue runs them in the order they were
                // posted, so the bar never moves backwards.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialogDownload.setProgress(progress);
                    }
                });
            }
        }
        output.close();
        input.close();
    }

    private void unzip(File fileZip, File dir) throws IOException {
        // The target folder is created even when the archive has no entries, so an empty zip still
        // gives an existing theme folder.
        dir.mkdirs();
        ZipInputStream zipInput = new ZipInputStream(new FileInputStream(fileZip));
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zipInput.getNextEntry()) != null) {
            // Entry names are resolved against dir, so a name such as a/b.png ends up in a
            // subfolder.
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                // Parent folders are made for each file, because an archive may list a file
                // without a separate entry for its folder.
                file.getParentFile().mkdirs();
                OutputStream output = new FileOutputStream(file);
                int count;
                // On a ZipInputStream, read returns -1 at the end of the current entry, so this
                // loop copies exactly one file.
                while ((count = zipInput.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.close();
            }
            // closeEntry skips any unread bytes, so getNextEntry starts at the next entry.
            zipInput.closeEntry();
        }
        zipInput.close();
    }

    /**
     * check is the installed theme's folder, or null when the download or unpacking failed.
     */
    public interface CheckDownload {
        void checkData(String check);
    }

    /**
     * Progress dialog shown while a theme downloads. It cannot be cancelled by the user.
     */
    public static class DialogDownload extends DialogFragment {

        private static final String KEY_THEME_NAME = "KEY_THEME_NAME";

        private ProgressBar progressBar;
        private TextView txtPercent;
        /**
         * Latest percentage from setProgress, from 0 to 100 as computed in download; the field
         * outlives the views.
         */
        private int progress;

        public static DialogDownload newInstance(String themeName) {
            DialogDownload dialogDownload = new DialogDownload();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_THEME_NAME, themeName);
            dialogDownload.setArguments(bundle);
            return dialogDownload;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog d = new Dialog(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download, null);
            TextView txtTitle = view.findViewById(R.id.txt_download_title);
            txtTitle.setText("Downloading " + getArguments().getString(KEY_THEME_NAME));
            progressBar = view.findViewById(R.id.progress_download);
            txtPercent = view.findViewById(R.id.txt_download_percent);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(view);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set on the fragment, this blocks back-press and outside taps, so only the dismiss
            // posted by downloadFile closes the dialog.
            setCancelable(false);
            // showProgress reads progressBar and txtPercent, which were assigned just above; this
            // applies any value stored before the dialog existed.
            showProgress();
            return d;
        }

        /**
         * Main thread only. A value set before the dialog is built is shown when it is.
         */
        public void setProgress(int progress) {
            this.progress = progress;
            // A null progressBar means onCreateDialog has not run yet, so only the field is
            // updated here.
            if (progressBar != null) {
                showProgress();
            }
        }

        private void showProgress() {
            progressBar.setProgress(progress);
            txtPercent.setText(progress + "%");
        }
    }
}
