/*
 * Fills SettingChildFragment's view fields from an inflated layout and clears them again. The
 * constructor looks up each id in the source view with Utils.findRequiredViewAsType, which throws
 * when the id is missing or the view has a different type, naming the field in the message. unbind
 * can run once per binding: it nulls its own target first, so a second call throws
 * IllegalStateException.
 */
package com.zalrarex.foriphone8.fragment.fragmentchild;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;

public class SettingChildFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; null marks the bindings as cleared.
   */
  private SettingChildFragment target;

  @UiThread
  public SettingChildFragment_ViewBinding(SettingChildFragment target, View source) {
    this.target = target;

    target.layoutBg = Utils.findRequiredViewAsType(source, R.id.layout_bg, "field 'layoutBg'", LinearLayout.class);
    target.layoutTheme = Utils.findRequiredViewAsType(source, R.id.layout_theme, "field 'layoutTheme'", TableRow.class);
    target.layoutPP = Utils.findRequiredViewAsType(source, R.id.layout_pp, "field 'layoutPP'", TableRow.class);
    target.layoutEmail = Utils.findRequiredViewAsType(source, R.id.layout_email, "field 'layoutEmail'", TableRow.class);
    target.layoutRate = Utils.findRequiredViewAsType(source, R.id.layout_rate, "field 'layoutRate'", TableRow.class);
    target.txtTheme = Utils.findRequiredViewAsType(source, R.id.txt_theme, "field 'txtTheme'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txtEmail'", TextView.class);
    target.txtPP = Utils.findRequiredViewAsType(source, R.id.txt_pp, "field 'txtPP'", TextView.class);
    target.txtRate = Utils.findRequiredViewAsType(source, R.id.txt_rate, "field 'txtRate'", TextView.class);
    target.imageTheme = Utils.findRequiredViewAsType(source, R.id.image_theme, "field 'imageTheme'", ImageView.class);
    target.imagePP = Utils.findRequiredViewAsType(source, R.id.image_pp, "field 'imagePP'", ImageView.class);
    target.imageFeedback = Utils.findRequiredViewAsType(source, R.id.image_feedback, "field 'imageFeedback'", ImageView.class);
    target.imageRate = Utils.findRequiredViewAsType(source, R.id.image_rate, "field 'imageRate'", ImageView.class);
    target.imageVibration = Utils.findRequiredViewAsType(source, R.id.image_vibration, "field 'imageVibration'", ImageView.class);
    target.imageEnableVibration = Utils.findRequiredViewAsType(source, R.id.image_enable_vibration, "field 'imageEnableVibration'", ImageView.class);
    target.imageSound = Utils.findRequiredViewAsType(source, R.id.image_sound, "field 'imageSound'", ImageView.class);
    target.imageEnableSound = Utils.findRequiredViewAsType(source, R.id.image_enable_sound, "field 'imageEnableSound'", ImageView.class);
    target.imageNext = Utils.findRequiredViewAsType(source, R.id.image_next, "field 'imageNext'", ImageView.class);
    target.txtNumber = Utils.findRequiredViewAsType(source, R.id.txt_numberphone, "field 'txtNumber'", TextView.class);
    target.txtDetail = Utils.findRequiredViewAsType(source, R.id.txt_detail, "field 'txtDetail'", TextView.class);
    target.txtVibration = Utils.findRequiredViewAsType(source, R.id.txt_vibration, "field 'txtVibration'", TextView.class);
    target.txtSound = Utils.findRequiredViewAsType(source, R.id.txt_sound, "field 'txtSound'", TextView.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    target.txtVer = Utils.findRequiredViewAsType(source, R.id.txt_ver, "field 'txtVer'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are cleared, so a
    // repeated call fails fast instead of clearing twice.
    SettingChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the destroyed view tree, so the
    // fragment instance no longer holds on to those views.
    target.layoutBg = null;
    target.layoutTheme = null;
    target.layoutPP = null;
    target.layoutEmail = null;
    target.layoutRate = null;
    target.txtTheme = null;
    target.txtEmail = null;
    target.txtPP = null;
    target.txtRate = null;
    target.imageTheme = null;
    target.imagePP = null;
    target.imageFeedback = null;
    target.imageRate = null;
    target.imageVibration = null;
    target.imageEnableVibration = null;
    target.imageSound = null;
    target.imageEnableSound = null;
    target.imageNext = null;
    target.txtNumber = null;
    target.txtDetail = null;
    target.txtVibration = null;
    target.txtSound = null;
    target.imageAvatar = null;
    target.txtVer = null;
  }
}
