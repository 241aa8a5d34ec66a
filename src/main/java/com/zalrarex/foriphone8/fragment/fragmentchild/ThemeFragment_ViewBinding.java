/*
 * Fills ThemeFragment's grids, labels, scroll view and header rows from an inflated layout, and
 * clears them when the view is released. Each lookup throws when the id is missing or has the
 * wrong type, naming the field. unbind works once per binding; a second call throws
 * IllegalStateException because the target is already null.
 */
package com.zalrarex.foriphone8.fragment.fragmentchild;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;

public class ThemeFragment_ViewBinding implements Unbinder {
  private ThemeFragment target;

  /**
   * Must run on the main thread and before ThemeFragment.onViewCreated reads these fields.
   */
  @UiThread
  public ThemeFragment_ViewBinding(ThemeFragment target, View source) {
    this.target = target;

    target.layoutBg = Utils.findRequiredViewAsType(source, R.id.layout_bg, "field 'layoutBg'", LinearLayout.class);
    target.ryDefault = Utils.findRequiredViewAsType(source, R.id.ry_default, "field 'ryDefault'", RecyclerView.class);
    target.ryOther = Utils.findRequiredViewAsType(source, R.id.ry_other, "field 'ryOther'", RecyclerView.class);
    target.txtNameDefault = Utils.findRequiredViewAsType(source, R.id.txt_name_default, "field 'txtNameDefault'", TextView.class);
    target.txtNameDefault1 = Utils.findRequiredViewAsType(source, R.id.txt_name_default1, "field 'txtNameDefault1'", TextView.class);
    target.swTheme = Utils.findRequiredViewAsType(source, R.id.sw_theme, "field 'swTheme'", ScrollView.class);
    target.twMy = Utils.findRequiredViewAsType(source, R.id.tw_my, "field 'twMy'", TableRow.class);
    target.twOther = Utils.findRequiredViewAsType(source, R.id.tw_other, "field 'twOther'", TableRow.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields marks the binding as used, so a repeated unbind fails
    // at the check above.
    this.target = null;

    target.layoutBg = null;
    target.ryDefault = null;
    target.ryOther = null;
    target.txtNameDefault = null;
    target.txtNameDefault1 = null;
    target.swTheme = null;
    target.twMy = null;
    target.twOther = null;
  }
}
