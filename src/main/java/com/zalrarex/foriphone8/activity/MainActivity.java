package com.zalrarex.foriphone8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.firebase.database.FirebaseDatabase;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.asynctask.GetAllMessageAsyncTask;
import com.zalrarex.foriphone8.asynctask.GetThemeLoadAsyscTask;
import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.fragment.FragmentSticker;
import com.zalrarex.foriphone8.fragment.FragmentThreadMessage;
import com.zalrarex.foriphone8.manager.SharePreManager;
import com.zalrarex.foriphone8.model.ThemeModel;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.service.ChildEventListener;
import com.zalrarex.foriphone8.utils.EncryptUtils;
import com.zalrarex.foriphone8.utils.FontUntil;
import com.zalrarex.foriphone8.utils.HelpUtils;
import com.zalrarex.foriphone8.utils.OtherUtils;

/**
 * Launcher screen. It loads the saved theme, registers this phone, imports the phone's messages on
 * the first run, starts the Firebase listener service and shows the thread list. Other screens are
 * added over the list with addFragmentAnimation. Sticker taps from FragmentSticker are passed on to
 * whichever listener was set with setOnListenerStickerActivity.
 */
public class MainActivity extends AppCompatActivity implements FragmentSticker.OnListenerSticker {

    private static final String TAG_FRAGMENT_THREAD_MESSAGE = "TAG_FRAGMENT_THREAD_MESSAGE";

    public RealmController realmController;

    private OnListenerStickerActivity onListenerStickerActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        realmController = new RealmController(this);

        // ThemeFragment saves a new theme name and restarts this activity, so the theme is read
        // again here even though App loaded it at process start. The screens are built only once
        // the new model is set.
        OtherUtils.loadThemeFromJson(this, new GetThemeLoadAsyscTask.LoadThemeCallback() {
            @Override
            public void callBack(ThemeModel themeModel) {
                ThemeControler.getInstance().setThemeModel(themeModel);
                FontUntil.loadFont();
                initViews();
            }
        });
    }

    /**
     * Init Views
     */
    private void initViews() {
        // Opens the system prompt when this app is not the default SMS app.
        OtherUtils.checkDefaultApp(this);

        // The number must be stored before the service starts, because the service builds its
        // Firebase paths from it.
        String myNumber = HelpUtils.getMyNumber(this);
        SharePreManager.getInstance(this).putMyNumberPhone(myNumber);
        if (!TextUtils.isEmpty(myNumber)) {
            // The key pair is made once and kept on the phone. The public key is published on every
            // start so senders can always encrypt for this number.
            FirebaseDatabase.getInstance().getReference().child(myNumber).child("Hello")
                    .setValue(EncryptUtils.getPublicKeyString(this));
        }

        // The first run copies the phone's threads and messages into Realm. The flag is stored only
        // after the import has finished.
        if (SharePreManager.getInstance(this).getFirstMessage() == -1) {
            new GetAllMessageAsyncTask(this, new GetAllMessageAsyncTask.OnFGetThreadMessageCallBack() {
                @Override
                public void callBack() {
                    SharePreManager.getInstance(MainActivity.this).putFirstMessage(1);
                }
            }).execute();
        }

        startService(new Intent(this, ChildEventListener.class));

        // The thread list is the bottom screen, so it is not put on the back stack.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.view_list, FragmentThreadMessage.newInstance(), TAG_FRAGMENT_THREAD_MESSAGE)
                .commit();
    }

    public RealmController getRealmController() {
        return realmController;
    }

    /**
     * Add the fragment over view_list and put it on the back stack, so back or a swipe returns
     * to the screen below.
     * Play Animation
     */
    public void addFragmentAnimation(Fragment fragment, String tagFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
                R.anim.slide_in, R.anim.slide_out);
        transaction.add(R.id.view_list, fragment, tagFragment);
        transaction.addToBackStack(tagFragment);
        transaction.commit();
    }

    @Override
    public void onClickItemSticker(String pathSticker) {
        // The sticker listener must be set before any sticker is tapped, because it is called
        // without a null check.
        onListenerStickerActivity.onClickSticker(pathSticker);
    }

    public void setOnListenerStickerActivity(OnListenerStickerActivity onListenerStickerActivity) {
        this.onListenerStickerActivity = onListenerStickerActivity;
    }

    /**
     * Implemented by whoever needs sticker paths chosen on this screen.
     */
    public interface OnListenerStickerActivity {
        void onClickSticker(String pathSticker);
    }
}
