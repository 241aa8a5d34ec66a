/*
 * Fills FragmentSetting's five title-bar fields from the view inflated from fragment_setting and
 * releases them on unbind; each lookup throws, naming the field, when its id is missing or holds
 * another view class.
 */
package com.zalrarex.foriphone8.fragment;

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

public class FragmentSetting_ViewBinding implements Unbinder {
  /**
   * Set until unbind; a null here makes a repeated unbind throw IllegalStateException.
   */
  private FragmentSetting target;

  @UiThread
  public FragmentSetting_ViewBinding(FragmentSetting target, View source) {
    this.target = target;

    target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.rl_setting_title, "field 'layoutTitle'", RelativeLayout.class);
    target.linearBack = Utils.findRequiredViewAsType(source, R.id.ll_setting_back, "field 'linearBack'", LinearLayout.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.im_setting_back, "field 'imgBack'", ImageView.class);
    target.txtBack = Utils.findRequiredViewAsType(source, R.id.tv_setting_back, "field 'txtBack'", TextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.tv_setting_title, "field 'txtTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the old title-bar views be collected once the fragment's view
    // is destroyed, while the fragment itself lives on.
    target.layoutTitle = null;
    target.linearBack = null;
    target.imgBack = null;
    target.txtBack = null;
    target.txtTitle = null;
  }
}
