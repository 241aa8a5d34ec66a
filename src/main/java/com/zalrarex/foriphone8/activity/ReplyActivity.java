/*
 * Hosts a reply screen for one message thread. It reads the thread id from the launching intent,
 * loads that thread through RealmController, and shows it in a FragmentReplyMessage placed into
 * view_list with a slide animation. While the activity is in the foreground it keeps the
 * shared-preference running flag true, and clears it on pause and on destroy. Sticker picks arrive
 * through FragmentSticker's callback and are forwarded to the OnListenerStickerActivity most
 * recently passed to setOnListenerStickerActivity.
 */
package com.zalrarex.foriphone8.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.fragment.FragmentReplyMessage;
import com.zalrarex.foriphone8.fragment.FragmentSticker;
import com.zalrarex.foriphone8.manager.GetSMSInPhone;
import com.zalrarex.foriphone8.manager.SharePreManager;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.swipebackactivity.SwipeBackActivity;
import com.zalrarex.foriphone8.swipebackactivity.SwipeBackLayoutActivity;

public class ReplyActivity extends SwipeBackActivity implements FragmentSticker.OnListenerSticker {

    private static final String TAG_FRAGMENT_REPLY = "TAG_FRAGMENT_REPLY";

    public RealmController realmController;

    /**
     * Set through setOnListenerStickerActivity, and onClickItemSticker calls it directly, so one
     * must be registered before a sticker can be picked.
     */
    private OnListenerStickerActivity onListenerStickerActivity;

    /**
     * Taken from the Constant.THREAD_ID extra, or -1 when the extra is absent. The same value
     * drives both the Realm lookup and the readAllThreadMessage call.
     */
    private long threadId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reply);

        ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume and cleared in onPause, so the flag is true only while this screen is
        // in the foreground.
        SharePreManager.getInstance(this).putIMessageRunning(true);
    }

    @Override
    protected void onPause() {
        SharePreManager.getInstance(this).putIMessageRunning(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SharePreManager.getInstance(this).putIMessageRunning(false);
        super.onDestroy();
    }

    /**
     * Init Views
     */
    private void initViews() {

        setDragEdge(SwipeBackLayoutActivity.DragEdge.TOP);
        setEnableSwipe(true);
        threadId = getIntent().getLongExtra(Constant.THREAD_ID, -1);

        realmController = new RealmController(this);
        ItemThreadMessage itemThreadMessage = realmController.itemThreadMessage(threadId);

        FragmentReplyMessage fragmentReplyMessage = FragmentReplyMessage.newInstance(itemThreadMessage);
        addFragmentAnimation(fragmentReplyMessage, TAG_FRAGMENT_REPLY);

        GetSMSInPhone.readAllThreadMessage(this, threadId);
    }

    /**
     * Replace the fragment in view_list
     * Play Animation
     */
    public void addFragmentAnimation(Fragment fragment, String tagFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The last two arguments are the pop animations. They play only if this transaction is
        // popped from a back stack, and it is not added to one here.
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
                R.anim.slide_in, R.anim.slide_out);
        // replace removes any fragment already in view_list, so a second call swaps the shown
        // fragment instead of stacking it. The tag lets it be found later by TAG_FRAGMENT_REPLY.
        transaction.replace(R.id.view_list, fragment, tagFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClickItemSticker(String pathSticker) {
        onListenerStickerActivity.onClickSticker(pathSticker);
    }

    public void setOnListenerStickerActivity(OnListenerStickerActivity onListenerStickerActivity) {
        this.onListenerStickerActivity = onListenerStickerActivity;
    }

    public interface OnListenerStickerActivity {
        void onClickSticker(String pathSticker);
    }
}
