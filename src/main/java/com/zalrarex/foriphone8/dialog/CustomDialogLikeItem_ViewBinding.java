/*
 * Assigns the views of the like-and-copy dialog layout to CustomDialogLikeItem's fields and can
 * clear them again. ButterKnife.bind(this) on that dialog uses the one-argument constructor, which
 * searches the window's decor view. Each lookup throws if its id is missing or holds a different
 * view type, and unbind nulls all twelve fields and throws if called twice.
 */
package com.zalrarex.foriphone8.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;

public class CustomDialogLikeItem_ViewBinding implements Unbinder {
  private CustomDialogLikeItem target;

  @UiThread
  public CustomDialogLikeItem_ViewBinding(CustomDialogLikeItem target) {
    // Views are found under the decor view, so the dialog's content must already be set when this
    // runs, as the dialog's constructor ensures.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomDialogLikeItem_ViewBinding(CustomDialogLikeItem target, View source) {
    this.target = target;

    target.relativeCopy = Utils.findRequiredViewAsType(source, R.id.relative_copy, "field 'relativeCopy'", RelativeLayout.class);
    target.relativeDelete = Utils.findRequiredViewAsType(source, R.id.relative_delete, "field 'relativeDelete'", RelativeLayout.class);
    target.linearReaction = Utils.findRequiredViewAsType(source, R.id.linear_reaction, "field 'linearReaction'", LinearLayout.class);
    target.txtItemMessageDialog = Utils.findRequiredViewAsType(source, R.id.tv_item_message_sms, "field 'txtItemMessageDialog'", TextView.class);
    // The relative_blur view, the bottom block that slides in, goes to relativeBottom.
    target.relativeBottom = Utils.findRequiredViewAsType(source, R.id.relative_blur, "field 'relativeBottom'", RelativeLayout.class);
    target.relativeTouch = Utils.findRequiredViewAsType(source, R.id.relative_touch, "field 'relativeTouch'", RelativeLayout.class);
    target.imgLike = Utils.findRequiredViewAsType(source, R.id.img_like, "field 'imgLike'", ImageView.class);
    target.imgLove = Utils.findRequiredViewAsType(source, R.id.img_love, "field 'imgLove'", ImageView.class);
    target.imgUnLike = Utils.findRequiredViewAsType(source, R.id.img_unlike, "field 'imgUnLike'", ImageView.class);
    target.imgHaha = Utils.findRequiredViewAsType(source, R.id.img_haha, "field 'imgHaha'", ImageView.class);
    target.imgCham = Utils.findRequiredViewAsType(source, R.id.img_cham, "field 'imgCham'", ImageView.class);
    target.imgQuestion = Utils.findRequiredViewAsType(source, R.id.img_question, "field 'imgQuestion'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Target is cleared first so a repeated unbind throws rather than nulling the fields again.
    CustomDialogLikeItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeCopy = null;
    target.relativeDelete = null;
    target.linearReaction = null;
    target.txtItemMessageDialog = null;
    target.relativeBottom = null;
    target.relativeTouch = null;
    target.imgLike = null;
    target.imgLove = null;
    target.imgUnLike = null;
    target.imgHaha = null;
    target.imgCham = null;
    target.imgQuestion = null;
  }
}
