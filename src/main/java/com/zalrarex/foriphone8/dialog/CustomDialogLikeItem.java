/*
 * Shows a dialog that redraws a tapped message bubble at its on-screen position, with a bar of six
 * reactions and copy and delete rows. The constructor sets the layout and binds views, then
 * initViews places the bubble and reaction bar from the LikeModel coordinates and initListener
 * starts the entry animations and wires clicks. Each click is forwarded to the OnClickLikeCopy
 * callback as a reaction name, the bubble text or a delete; a touch on the relative_touch area
 * closes the dialog. onCreate later makes the window transparent and full width.
 */
package com.zalrarex.foriphone8.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.model.LikeModel;

public class CustomDialogLikeItem extends Dialog implements View.OnClickListener {

    @BindView(R.id.relative_copy)
    RelativeLayout relativeCopy;
    @BindView(R.id.relative_delete)
    RelativeLayout relativeDelete;
    @BindView(R.id.linear_reaction)
    LinearLayout linearReaction;
    @BindView(R.id.tv_item_message_sms)
    TextView txtItemMessageDialog;
    @BindView(R.id.relative_blur)
    RelativeLayout relativeBottom;
    @BindView(R.id.relative_touch)
    RelativeLayout relativeTouch;
    @BindView(R.id.img_like)
    ImageView imgLike;
    @BindView(R.id.img_love)
    ImageView imgLove;
    @BindView(R.id.img_unlike)
    ImageView imgUnLike;
    @BindView(R.id.img_haha)
    ImageView imgHaha;
    @BindView(R.id.img_cham)
    ImageView imgCham;
    @BindView(R.id.img_question)
    ImageView imgQuestion;

    private LikeModel likeModel;
    private Context context;
    /**
     * Only picks the tint of a non-type-1 bubble in initViews: 4 gives blue, any other value
     * green.
     */
    private int typeMMS;

    /**
     * Reactions arrive as the strings "love", "like", "unlike", "haha", "cham" and "question".
     */
    public interface OnClickLikeCopy {
        void onCopy(String content);

        void onClickReaction(String reaction);

        void onDelete();
    }

    private OnClickLikeCopy onClickLikeCopy;

    /**
     * Must be called before the user taps anything, because onClick uses the callback without a
     * null check.
     */
    public void setOnClickLikeCopy(OnClickLikeCopy onClickLikeCopy) {
        this.onClickLikeCopy = onClickLikeCopy;
    }

    public CustomDialogLikeItem(@NonNull Context context, LikeModel likeModel, int typeMMS) {
        super(context);
        // The feature request has to precede setContentView, and ButterKnife.bind(this) searches
        // the window's decor view, so it must follow it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_like_copy);
        ButterKnife.bind(this);
        // These fields are set before initViews and initListener, which read likeModel, typeMMS
        // and context.
        this.likeModel = likeModel;
        this.context = context;
        this.typeMMS = typeMMS;
        initViews();
        initListener();
    }

    private void initListener() {
        // One Animation instance is started on all six reaction icons.
        final Animation animationReaction = AnimationUtils.loadAnimation(context, R.anim.custom_animation_demo);
        Animation animationBottom = AnimationUtils.loadAnimation(context, R.anim.slide_from_below);

        relativeTouch.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Any touch on the area, starting with the down event, closes the dialog;
                        // returning false leaves the event unconsumed.
                        CustomDialogLikeItem.this.dismiss();
                        return false;

                    }
                }
        );


        // Animations start here in the constructor, before this dialog can be shown.
        relativeBottom.startAnimation(animationBottom);
        imgLike.startAnimation(animationReaction);
        imgLove.startAnimation(animationReaction);
        imgHaha.startAnimation(animationReaction);
        imgUnLike.startAnimation(animationReaction);
        imgCham.startAnimation(animationReaction);
        imgQuestion.startAnimation(animationReaction);

        imgLike.setOnClickListener(this);
        imgLove.setOnClickListener(this);
        imgHaha.setOnClickListener(this);
        imgUnLike.setOnClickListener(this);
        imgCham.setOnClickListener(this);
        imgQuestion.setOnClickListener(this);
        relativeCopy.setOnClickListener(this);
        relativeDelete.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void initViews() {
        RelativeLayout.LayoutParams paramsReaction = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Item y plus the height_below_reaction dimension in pixels, truncated; e.g. y 300 and
        // 40.5 px give a top margin of 340.
        paramsReaction.topMargin = (int) (likeModel.getyItem() + getContext().getResources().getDimension(R.dimen.height_below_reaction));
        paramsReaction.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams paramsMessage = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bubble starts at the item's x and sits height_item_list_message below its y.
        paramsMessage.leftMargin = likeModel.getxItem();
        paramsMessage.topMargin = (int) (likeModel.getyItem() + getContext().getResources().getDimension(R.dimen.height_item_list_message));

        // Type 1 uses bubble_you tinted grey with black text and a height_popup right margin;
        // every other type uses bubble_me with white text and a margin_10_dp right margin.
        if (likeModel.getType() == 1) {
            // The throwaway ImageView only tints the drawable: its color filter is applied to the
            // drawable it holds, which then becomes the text background.
            ImageView im = new ImageView(getContext());
            im.setImageResource(R.drawable.bubble_you);
            txtItemMessageDialog.setTextColor(Color.parseColor("#000000"));
            im.setColorFilter(Color.parseColor("#E5E4E9"));
            txtItemMessageDialog.setBackground(im.getDrawable());
            paramsMessage.rightMargin = (int) getContext().getResources().getDimension(R.dimen.height_popup);

        } else {

            ImageView im = new ImageView(getContext());

            im.setImageResource(R.drawable.bubble_me);

            if (typeMMS == 4)
                im.setColorFilter(Color.parseColor("#1181FF"));
            else
                im.setColorFilter(Color.parseColor("#7EC965"));

            txtItemMessageDialog.setTextColor(Color.parseColor("#ffffff"));
            txtItemMessageDialog.setBackground(im.getDrawable());
            paramsMessage.rightMargin = (int) getContext().getResources().getDimension(R.dimen.margin_10_dp);
        }

        txtItemMessageDialog.setLayoutParams(paramsMessage);
        // The copy action later sends back whatever text this sets.
        txtItemMessageDialog.setText(likeModel.getContentMessage());
        linearReaction.setLayoutParams(paramsReaction);
    }

    @Override
    public void onClick(View v) {
        // The dialog never dismisses itself after a click; closing it is left to the callback or
        // to the touch area.
        switch (v.getId()) {
            case R.id.img_love:
                onClickLikeCopy.onClickReaction("love");
                break;
            case R.id.img_like:
                onClickLikeCopy.onClickReaction("like");
                break;

            case R.id.img_unlike:
                onClickLikeCopy.onClickReaction("unlike");
                break;
            case R.id.img_haha:
                onClickLikeCopy.onClickReaction("haha");
                break;

            case R.id.img_cham:
                onClickLikeCopy.onClickReaction("cham");
                break;

            case R.id.img_question:
                onClickLikeCopy.onClickReaction("question");
                break;

            case R.id.relative_copy:
                onClickLikeCopy.onCopy(txtItemMessageDialog.getText().toString());
                break;

            case R.id.relative_delete:
                onClickLikeCopy.onDelete();
                break;
        }
    }
}
