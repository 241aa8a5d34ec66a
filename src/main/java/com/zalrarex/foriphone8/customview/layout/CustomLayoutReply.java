/*
 * Builds a popup for one incoming message, showing the sender and a short preview over a blurred
 * copy of the wallpaper inside a scroll view. The constructor inflates the layout, finds the
 * views, fills the text, then wires up scroll and close handling. Scrolling up from the bottom
 * enlarges the popup slightly and redraws the wallpaper slice; an offset below 100 then cancels a
 * notification, opens the reply screen for the thread, and fades the popup out before telling the
 * owner to close it.
 */
package com.zalrarex.foriphone8.customview.layout;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.activity.ReplyActivity;
import com.zalrarex.foriphone8.constant.Constant;
import com.zalrarex.foriphone8.customview.ScrollViewExt;
import com.zalrarex.foriphone8.model.ItemMessage;
import com.zalrarex.foriphone8.model.ItemThreadMessage;
import com.zalrarex.foriphone8.realm.RealmController;
import com.zalrarex.foriphone8.utils.HelpUtils;
import com.joooonho.SelectableRoundedImageView;

public class CustomLayoutReply extends LinearLayout {
    private Context context;
    private ItemMessage itemMessage;
    private ImageView imClose;
    private TextView tvName;
    private TextView tvContent;
    private SelectableRoundedImageView imageView;
    private ScrollViewExt scrollView;
    private RelativeLayout rlPopup;
    private long threadId;
    /**
     * Blurred wallpaper computed once in handlingScrollView and reused on every scroll step.
     */
    private Bitmap bitmapWallpaper;
    private OnClickCloseListener onClickCloseListener;
    /**
     * Armed only when the scroll reaches the bottom and cleared once the reply screen opens, so
     * each arming opens that screen at most once.
     */
    private boolean flagStartActivityResent;
    /**
     * Last scroll offset, which update() reads to decide whether to snap back.
     */
    private int y;

    private View mView;

    public CustomLayoutReply(Context context, ItemMessage itemMessage, OnClickCloseListener onClickCloseListener) {
        super(context);
        this.context = context;
        this.itemMessage = itemMessage;
        this.onClickCloseListener = onClickCloseListener;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_popup, this);
        ButterKnife.bind(this, mView);
        initViews();
        initListener();
    }

    private void initViews() {
        scrollView = mView.findViewById(R.id.scroll);
        rlPopup = mView.findViewById(R.id.rl_popup);
        imClose = mView.findViewById(R.id.imLayoutClose);
        tvName = mView.findViewById(R.id.tvLayoutName);
        tvContent = mView.findViewById(R.id.tvLayoutContent);
        imageView = mView.findViewById(R.id.im_background);
        // Runs after the lookups above because setUpView and handlingScrollView write to those
        // views.
        setUpView();
        handlingScrollView();
    }

    public void setUpView() {
        RealmController realmController = new RealmController(context);
        this.threadId = itemMessage.realmGet$threadId();
        // The thread is loaded from Realm by the message's thread id; an empty contact name falls
        // back to the number.
        ItemThreadMessage itemThreadMessage = realmController.itemThreadMessage(threadId);
        if (itemThreadMessage.realmGet$name().isEmpty())
            tvName.setText(itemThreadMessage.realmGet$number());
        else {
            tvName.setText(itemThreadMessage.realmGet$name());
        }
        // check if the message has a body
        if (itemMessage.realmGet$body() != null) {
            // check if a message is a string
            if (itemMessage.realmGet$typeMMS() == 0 || itemMessage.realmGet$typeMMS() == 4)
                tvContent.setText(itemMessage.realmGet$body());
                // check if a message is a sticker
            else if (itemMessage.realmGet$typeMMS() == 8) {
                tvContent.setText("(sticker)");
            } else {
                // Any type code other than 0, 4 or 8 lands here; when the body is null, none of
                // these texts is set.
                tvContent.setText("This is mms Messenger");
            }
        }
    }

    private void handlingScrollView() {
        bitmapWallpaper = HelpUtils.getWallpaperBlur(context);
        // Starts the popup fully scrolled down, the position that arms the reply launch.
        scrollToBottom();

        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(int y) {
                CustomLayoutReply.this.y = y;
                // The height passed is height_view_scroll minus the offset plus margin_popup, so
                // it grows as y gets smaller.
                imageView.setImageBitmap(HelpUtils.getBitmapToPopup(context, bitmapWallpaper, (int) (getResources().getDimension(R.dimen.height_view_scroll) - y + getResources().getDimension(R.dimen.margin_popup))));
                // getDimension returns a float, so this division is not truncated; for a 400 px
                // height, y = 400 gives scale 1, y = 200 gives 1.035, and y = 0 gives 1.07.
                float scale = 1 + 0.07f * (1 - y / getResources().getDimension(R.dimen.height_view_scroll));
                rlPopup.setScaleY(scale);
                rlPopup.setScaleX(scale);
                if (y < 100 && flagStartActivityResent) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(2040);
                    Intent intent = new Intent(context, ReplyActivity.class);
                    intent.putExtra(Constant.THREAD_ID, threadId);
                    // Needed because context may not be an Activity, and Android requires a new
                    // task to start an activity from any other kind of context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    flagStartActivityResent = false;

                    Animation animation = AnimationUtils.loadAnimation(context,
                            android.R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Closing waits until the fade ends, so the popup is removed only
                            // after it has faded out.
                            onClickCloseListener.onClickClose();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rlPopup.startAnimation(animation);

                } else if (y == getResources().getDimension(R.dimen.height_view_scroll)) {
                    flagStartActivityResent = true;
                }
            }

            @Override
            public void update() {
                // Snaps back to the bottom unless the last offset is below 100, the range where
                // the launch path takes over.
                if (CustomLayoutReply.this.y >= 100) scrollToBottom();
            }

        });
        imageView.setAlpha(0.4f);
    }

    private void scrollToBottom() {
        // post queues the scroll on the view's message queue, so fullScroll runs after pending
        // layout and sees the measured content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void initListener() {
        imClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button skips the fade and asks the owner to close at once.
                onClickCloseListener.onClickClose();
            }
        });
    }

    public interface OnClickCloseListener {
        void onClickClose();
    }
}
