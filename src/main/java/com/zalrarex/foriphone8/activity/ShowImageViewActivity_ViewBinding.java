/*
 * Binds ShowImageViewActivity's three annotated view fields to their views by id, and clears them
 * again on unbind. The one-argument constructor looks the views up in the activity's window decor
 * view. unbind may run only once per binding.
 */
package com.zalrarex.foriphone8.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.customview.font.TextIOSMedium;

import uk.co.senab.photoview.PhotoView;

public class ShowImageViewActivity_ViewBinding implements Unbinder {
  private ShowImageViewActivity target;

  @UiThread
  public ShowImageViewActivity_ViewBinding(ShowImageViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowImageViewActivity_ViewBinding(ShowImageViewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is not found or the view has a
    // different type.
    target.txtDone = Utils.findRequiredViewAsType(source, R.id.txt_done, "field 'txtDone'", TextIOSMedium.class);
    target.imgShowImage = Utils.findRequiredViewAsType(source, R.id.img_show_image, "field 'imgShowImage'", PhotoView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.img_share, "field 'imgShare'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowImageViewActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDone = null;
    target.imgShowImage = null;
    target.imgShare = null;
  }
}
