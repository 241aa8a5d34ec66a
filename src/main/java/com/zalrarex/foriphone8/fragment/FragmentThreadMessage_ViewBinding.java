/*
 * ButterKnife binding for FragmentThreadMessage: the constructor looks up each annotated view in
 * the inflated layout and assigns it to the matching fragment field, and unbind sets all of those
 * fields back to null. findRequiredViewAsType throws when an id is missing or the view has another
 * type, and the field description in each call is used to name the field in that error. The
 * binding keeps the fragment only until unbind runs.
 */
package com.zalrarex.foriphone8.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalrarex.foriphone8.R;
import com.zalrarex.foriphone8.customview.font.TextIOSSemiBold;

public class FragmentThreadMessage_ViewBinding implements Unbinder {
  private FragmentThreadMessage target;

  @UiThread
  public FragmentThreadMessage_ViewBinding(FragmentThreadMessage target, View source) {
    this.target = target;

    target.swipeMenuListView = Utils.findRequiredViewAsType(source, R.id.swipeMenuListView, "field 'swipeMenuListView'", SwipeMenuListView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tvTabEdit, "field 'tvEdit'", TextIOSSemiBold.class);
    target.rlDel = Utils.findRequiredViewAsType(source, R.id.rlHomeCancel, "field 'rlDel'", RelativeLayout.class);
    target.layoutEdit = Utils.findRequiredViewAsType(source, R.id.layout_edit, "field 'layoutEdit'", RelativeLayout.class);
    target.tvDel = Utils.findRequiredViewAsType(source, R.id.tvHomeDel, "field 'tvDel'", TextView.class);
    target.tvAll = Utils.findRequiredViewAsType(source, R.id.tvHomeAll, "field 'tvAll'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.tvTabTitle, "field 'txtTitle'", TextIOSSemiBold.class);
    target.edtSearchThreadMessage = Utils.findRequiredViewAsType(source, R.id.edt_search_thread_message, "field 'edtSearchThreadMessage'", EditText.class);
    target.imageSettingColor = Utils.findRequiredViewAsType(source, R.id.imTabSettingColor, "field 'imageSettingColor'", ImageView.class);
    target.imageTabNewSmsColor = Utils.findRequiredViewAsType(source, R.id.imTabNewSmsColor, "field 'imageTabNewSmsColor'", ImageView.class);
    target.imageSettingImage = Utils.findRequiredViewAsType(source, R.id.imTabSettingImage, "field 'imageSettingImage'", ImageView.class);
    target.imageTabNewSmsImage = Utils.findRequiredViewAsType(source, R.id.imTabNewSmsImage, "field 'imageTabNewSmsImage'", ImageView.class);
    target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'layoutTitle'", LinearLayout.class);
    target.layoutTool = Utils.findRequiredViewAsType(source, R.id.tabHome, "field 'layoutTool'", RelativeLayout.class);
    target.txtMes = Utils.findRequiredViewAsType(source, R.id.txt_message, "field 'txtMes'", TextView.class);
    target.imageSearch = Utils.findRequiredViewAsType(source, R.id.img_search, "field 'imageSearch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The stored target is cleared first, so a second unbind call finds null and throws instead of
    // clearing fields twice.
    FragmentThreadMessage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; the fragment's other state, such as the adapter and the
    // Realm listener, is left to the fragment itself.
    target.swipeMenuListView = null;
    target.tvEdit = null;
    target.rlDel = null;
    target.layoutEdit = null;
    target.tvDel = null;
    target.tvAll = null;
    target.appBarLayout = null;
    target.txtTitle = null;
    target.edtSearchThreadMessage = null;
    target.imageSettingColor = null;
    target.imageTabNewSmsColor = null;
    target.imageSettingImage = null;
    target.imageTabNewSmsImage = null;
    target.layoutTitle = null;
    target.layoutTool = null;
    target.txtMes = null;
    target.imageSearch = null;
  }
}
