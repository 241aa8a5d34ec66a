package com.zalrarex.foriphone8.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;

/**
 * Binds the share dialog's app strip and cancel button from custom_dialog_share_image.
 */
public class CustomDialogShare_ViewBinding implements Unbinder {
  private CustomDialogShare target;

  @UiThread
  public CustomDialogShare_ViewBinding(CustomDialogShare target) {
    // Searches the decor view, so setContentView must have run before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomDialogShare_ViewBinding(CustomDialogShare target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_horizontal, "field 'recyclerView'", RecyclerView.class);
    target.txtCancelDialog = Utils.findRequiredViewAsType(source, R.id.txt_cancel_dialog, "field 'txtCancelDialog'", TextView.class);
  }

  /**
   * Clears both bound fields. A second call throws, because the target is cleared first.
   */
  @Override
  @CallSuper
  public void unbind() {
    CustomDialogShare target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.txtCancelDialog = null;
  }
}
