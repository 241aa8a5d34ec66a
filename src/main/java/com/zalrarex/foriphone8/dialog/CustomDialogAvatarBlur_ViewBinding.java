/*
 * Connects the views of an inflated contact dialog layout to CustomDialogAvatarBlur's fields;
 * ButterKnife.bind(this, view) in that dialog creates it. The constructor looks up each id in the
 * given view and assigns it, and the required-view helpers throw if an id is missing or the view
 * has another type. unbind sets every one of those fields back to null and may run only once.
 */
package com.zalrarex.foriphone8.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.customview.font.TextIOSMedium;
import com.zalrarex.foriphone8.customview.font.TextIOSSemiBold;
import com.joooonho.SelectableRoundedImageView;

public class CustomDialogAvatarBlur_ViewBinding implements Unbinder {
  private CustomDialogAvatarBlur target;

  @UiThread
  public CustomDialogAvatarBlur_ViewBinding(CustomDialogAvatarBlur target, View source) {
    this.target = target;

    // viewBlur is a plain View, so the untyped lookup is enough; the message strings name the
    // field in any error.
    target.viewBlur = Utils.findRequiredView(source, R.id.view_blur, "field 'viewBlur'");
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", SelectableRoundedImageView.class);
    target.imageBg = Utils.findRequiredViewAsType(source, R.id.image_bg, "field 'imageBg'", ImageView.class);
    target.txtNameFirst = Utils.findRequiredViewAsType(source, R.id.txt_name_first, "field 'txtNameFirst'", TextView.class);
    target.relativeCall = Utils.findRequiredViewAsType(source, R.id.relative_call, "field 'relativeCall'", RelativeLayout.class);
    target.relativeMessage = Utils.findRequiredViewAsType(source, R.id.relative_message, "field 'relativeMessage'", RelativeLayout.class);
    target.relativeName = Utils.findRequiredViewAsType(source, R.id.relative_name, "field 'relativeName'", RelativeLayout.class);
    // The relative_blur view is stored in relativePhone, matching that field's @BindView id.
    target.relativePhone = Utils.findRequiredViewAsType(source, R.id.relative_blur, "field 'relativePhone'", RelativeLayout.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextIOSSemiBold.class);
    target.txtSMS = Utils.findRequiredViewAsType(source, R.id.txt_message, "field 'txtSMS'", TextIOSMedium.class);
    target.txtCall = Utils.findRequiredViewAsType(source, R.id.txt_call, "field 'txtCall'", TextIOSMedium.class);
    target.imageSMS = Utils.findRequiredViewAsType(source, R.id.image_sms, "field 'imageSMS'", ImageView.class);
    target.imageCall = Utils.findRequiredViewAsType(source, R.id.image_call, "field 'imageCall'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target before the fields means a second unbind finds null and throws instead of
    // clearing an already cleared dialog.
    CustomDialogAvatarBlur target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewBlur = null;
    target.imgAvatar = null;
    target.imageBg = null;
    target.txtNameFirst = null;
    target.relativeCall = null;
    target.relativeMessage = null;
    target.relativeName = null;
    target.relativePhone = null;
    target.txtName = null;
    target.txtSMS = null;
    target.txtCall = null;
    target.imageSMS = null;
    target.imageCall = null;
  }
}
