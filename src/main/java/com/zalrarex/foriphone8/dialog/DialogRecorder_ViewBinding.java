/*
 * Fills DialogRecorder's three bound fields from views in the dialog's window and nulls them again
 * in unbind. The one-argument constructor searches the window's decor view, so the dialog's
 * content must be set before binding.
 */
package com.zalrarex.foriphone8.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;

public class DialogRecorder_ViewBinding implements Unbinder {
  private DialogRecorder target;

  @UiThread
  public DialogRecorder_ViewBinding(DialogRecorder target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogRecorder_ViewBinding(DialogRecorder target, View source) {
    this.target = target;

    // Each lookup throws if the id is not in the searched tree or the view found is not of the
    // given class; the quoted field text goes into the message.
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer_recorder, "field 'chronometer'", Chronometer.class);
    target.txtRecord = Utils.findRequiredViewAsType(source, R.id.txt_recorder_record, "field 'txtRecord'", TextView.class);
    target.txtCancel = Utils.findRequiredViewAsType(source, R.id.txt_recorder_cancel, "field 'txtCancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields are, so a second unbind hits the null check and throws.
    DialogRecorder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chronometer = null;
    target.txtRecord = null;
    target.txtCancel = null;
  }
}
