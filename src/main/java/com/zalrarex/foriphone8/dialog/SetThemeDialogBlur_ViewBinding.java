/*
 * Sets SetThemeDialogBlur's two TextView fields from the view passed to ButterKnife.bind and nulls
 * them on unbind.
 */
package com.zalrarex.foriphone8.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;

public class SetThemeDialogBlur_ViewBinding implements Unbinder {
  private SetThemeDialogBlur target;

  @UiThread
  public SetThemeDialogBlur_ViewBinding(SetThemeDialogBlur target, View source) {
    this.target = target;

    target.txtYes = Utils.findRequiredViewAsType(source, R.id.txt_set_theme_yes, "field 'txtYes'", TextView.class);
    target.txtNo = Utils.findRequiredViewAsType(source, R.id.txt_set_theme_no, "field 'txtNo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a repeated unbind throw instead of nulling the fields twice.
    SetThemeDialogBlur target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtYes = null;
    target.txtNo = null;
  }
}
