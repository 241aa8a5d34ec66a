/*
 * Shows one MMS image full screen and lets the user share it. The intent supplies a thread id and
 * an image position, which RealmController.getDataMMS turns into bytes. HelpUtils decodes those
 * bytes into the bitmap held for both display and sharing. Tapping share opens a bottom dialog;
 * when a target is picked, the bitmap is written as a PNG into a fixed external-storage folder and
 * that file's Uri is sent with ACTION_SEND. Done closes the screen, using the transition-aware
 * finish on API 21 and above.
 */
package com.zalrarex.foriphone8.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.customview.font.TextIOSMedium;
import com.zalrarex.foriphone8.dialog.CustomDialogShare;
import com.zalrarex.foriphone8.fragment.FragmentContentMessage;
import com.zalrarex.foriphone8.model.BasicShare;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.utils.HelpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import uk.co.senab.photoview.PhotoView;

public class ShowImageViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fixed export folder. Each share empties it first, so after a successful share it holds only
     * the latest image.
     */
    public static final String SHARE_PATH = Environment.getExternalStorageDirectory() + "/Image iMessage/";

    @BindView(R.id.txt_done)
    TextIOSMedium txtDone;

    @BindView(R.id.img_show_image)
    PhotoView imgShowImage;

    @BindView(R.id.img_share)
    ImageView imgShare;

    /**
     * Decoded once in initViews and reused when sharing, so the exported PNG matches what is on
     * screen.
     */
    private Bitmap bitmap;
    private long threadId;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_image_message);

        ButterKnife.bind(this);

        initViews();

        initListener();
    }

    /**
     * Init Listener
     */
    private void initListener() {
        txtDone.setOnClickListener(this);
        imgShare.setOnClickListener(this);
    }

    /**
     * Init Views
     */
    private void initViews() {

        // Both extras default to -1 when missing, and the pair is passed as is to getDataMMS.
        threadId = getIntent().getLongExtra(FragmentContentMessage.KEY_THREAD_ID, -1);
        position = getIntent().getIntExtra(FragmentContentMessage.KEY_IMAGE_POSITION, -1);

        RealmController realmController = new RealmController(this);
        bitmap = HelpUtils.byteToBitmap(realmController.getDataMMS(threadId, position));

        imgShowImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_done:
                // finishAfterTransition exists from API 21 and reverses a shared-element entry
                // transition; older versions just finish.
                if (Build.VERSION.SDK_INT >= 21) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;

            case R.id.img_share:
                handlingShareImage();
                break;
        }
    }

    private void handlingShareImage() {

        CustomDialogShare customDialogShare = new CustomDialogShare(this);
        // Gravity and the animation style are set on the window attributes before show, so the
        // dialog appears sliding up from the bottom.
        customDialogShare.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        customDialogShare.getWindow().getAttributes().windowAnimations = R.style.animation_up;
        customDialogShare.show();

        customDialogShare.setOnListenerShareImage(new CustomDialogShare.OnListenerShareImage() {
            @Override
            public void onShareImage(BasicShare basicShare) {

                String linkOut = null;

                try {

                    // The folder is created on first use; otherwise every file already in it is
                    // deleted, so earlier exports do not pile up.
                    File myDir = new File(SHARE_PATH);
                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    } else {
                        File[] listFile = myDir.listFiles();
                        if (listFile == null || listFile.length == 0) {
                            // No old images to delete
                        } else {
                            for (int i = 0; i < listFile.length; i++) {
                                listFile[i].delete();
                            }
                        }
                    }

                    Random generator = new Random();
                    // A random number from 0 to 9999 names the file. For example, n = 4821 gives
                    // SHARE_PATH + "Image_4821.png".
                    int n = generator.nextInt(10000);
                    String name = "Image_" + n + ".png";
                    linkOut = SHARE_PATH + name;

                    FileOutputStream out = new FileOutputStream(linkOut);
                    // PNG is lossless, so the quality value 90 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while preparing or writing the file ends the share here, so no
                    // intent is sent.
                    return;
                }

                // A plain file Uri pointing at the exported PNG in the external folder.
                Uri uri = Uri.fromFile(new File(linkOut));

                // Facebook is targeted by package only and is started only if some activity
                // resolves the intent, so an absent app is skipped silently.
                if (basicShare.getPackageName().contains("com.facebook.katana")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setPackage("com.facebook.katana");

                    if (shareIntent.resolveActivity(getPackageManager()) != null)
                        startActivity(shareIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Package and class both come from the chosen BasicShare, so this explicit
                    // intent opens exactly the entry the user picked.
                    intent.setClassName(basicShare.getPackageName(), basicShare.getName());
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "My picture");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    startActivity(intent);
                }
            }
        });

    }
}
