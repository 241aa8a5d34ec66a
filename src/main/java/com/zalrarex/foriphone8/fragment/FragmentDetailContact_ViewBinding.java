/*
 * Assigns FragmentDetailContact's ten bound view fields from the fragment's inflated view and
 * clears them on unbind. The fragment calls ButterKnife.bind(this, view) in onCreateView, which
 * reaches the two-argument constructor here. Every lookup therefore searches the layout before
 * attachToSwipeBack wraps it.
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
import com.joooonho.SelectableRoundedImageView;

public class FragmentDetailContact_ViewBinding implements Unbinder {
  private FragmentDetailContact target;

  @UiThread
  public FragmentDetailContact_ViewBinding(FragmentDetailContact target, View source) {
    // Kept only for unbind; it is null once the bindings are cleared.
    this.target = target;

    // Lookups run in this order. If one throws, because an id is missing or the view has the wrong
    // class, the fields after it stay unset.
    target.layoutBg = Utils.findRequiredViewAsType(source, R.id.layout_detail_contact, "field 'layoutBg'", LinearLayout.class);
    target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.rl_detail_title, "field 'layoutTitle'", RelativeLayout.class);
    // This is the row whose click listener the fragment registers in onViewCreated.
    target.linearBack = Utils.findRequiredViewAsType(source, R.id.ll_detail_back, "field 'linearBack'", LinearLayout.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.im_detail_back, "field 'imgBack'", ImageView.class);
    target.txtBack = Utils.findRequiredViewAsType(source, R.id.tv_detail_back, "field 'txtBack'", TextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.tv_detail_title, "field 'txtTitle'", TextView.class);
    // The view at this id must be a SelectableRoundedImageView, matching the field, or the lookup
    // throws.
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.im_detail_avatar, "field 'imgAvatar'", SelectableRoundedImageView.class);
    // txtNameFirst is the letter view that initViews shows in place of the avatar when the contact
    // has a name but no photo.
    target.txtNameFirst = Utils.findRequiredViewAsType(source, R.id.txt_detail_first, "field 'txtNameFirst'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_detail_name, "field 'txtName'", TextView.class);
    target.txtNumber = Utils.findRequiredViewAsType(source, R.id.txt_detail_number, "field 'txtNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying and clearing target first means a second unbind throws IllegalStateException instead
    // of running again.
    FragmentDetailContact target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the fragment's fields are null, so any later use of them, such as in initViews
    // or onClick, throws NullPointerException.
    target.layoutBg = null;
    target.layoutTitle = null;
    target.linearBack = null;
    target.imgBack = null;
    target.txtBack = null;
    target.txtTitle = null;
    target.imgAvatar = null;
    target.txtNameFirst = null;
    target.txtName = null;
    target.txtNumber = null;
  }
}
