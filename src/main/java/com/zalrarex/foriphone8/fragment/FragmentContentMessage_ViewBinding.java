/*
 * Connects FragmentContentMessage's view fields to views inside the fragment's inflated layout,
 * and disconnects them again. The constructor stores target and runs every lookup against source.
 * unbind reverses both steps, so the fields are non-null only between the two calls.
 */
package com.zalrarex.foriphone8.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;
import com.joooonho.SelectableRoundedImageView;

/**
 * Binds FragmentContentMessage's 23 annotated fields from fragment_content_message. Each lookup
 * throws, naming the field, if the id is missing or has another type.
 */
public class FragmentContentMessage_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear the fields later; it is null after unbind.
   */
  private FragmentContentMessage target;

  /**
   * source is the root the fragment passes to ButterKnife.bind. Lookups search only its subtree,
   * so every id below must be inside it.
   */
  @UiThread
  public FragmentContentMessage_ViewBinding(FragmentContentMessage target, View source) {
    this.target = target;

    // Lookups run top to bottom. If one throws, target is already set and the fields after it keep
    // their old values.
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", LinearLayout.class);
    target.linearEmoji = Utils.findRequiredViewAsType(source, R.id.linear_emoji, "field 'linearEmoji'", LinearLayout.class);
    target.recyclerViewGallery = Utils.findRequiredViewAsType(source, R.id.recycler_view_gallery, "field 'recyclerViewGallery'", RecyclerView.class);
    // The view at recycler_view_content_message has to be a ListView, matching the field's type,
    // or this lookup throws.
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.recycler_view_content_message, "field 'lvContent'", ListView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edtTabText, "field 'editText'", EditText.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // imgSend comes from im_sent; the field and id names differ, so search by id when tracing this
    // view in the layout.
    target.imgSend = Utils.findRequiredViewAsType(source, R.id.im_sent, "field 'imgSend'", ImageView.class);
    target.relativeMMSImage = Utils.findRequiredViewAsType(source, R.id.rl_mms_image, "field 'relativeMMSImage'", RelativeLayout.class);
    target.relativeShowMedia = Utils.findRequiredViewAsType(source, R.id.relative_show_media, "field 'relativeShowMedia'", RelativeLayout.class);
    target.imgCamera = Utils.findRequiredViewAsType(source, R.id.im_tab_camera, "field 'imgCamera'", ImageView.class);
    target.imgTabEmoji = Utils.findRequiredViewAsType(source, R.id.im_tab_emoji, "field 'imgTabEmoji'", ImageView.class);
    target.txtNameContent = Utils.findRequiredViewAsType(source, R.id.tvTabContent, "field 'txtNameContent'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.im_back, "field 'imgBack'", ImageView.class);
    target.txtBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'txtBack'", TextView.class);
    target.imgCloseImage = Utils.findRequiredViewAsType(source, R.id.imTabTextClose, "field 'imgCloseImage'", ImageView.class);
    // imgSelected and imgTabContent need SelectableRoundedImageView from the third-party library;
    // a plain ImageView at these ids fails the type check.
    target.imgSelected = Utils.findRequiredViewAsType(source, R.id.imTabTextMms, "field 'imgSelected'", SelectableRoundedImageView.class);
    target.linearBack = Utils.findRequiredViewAsType(source, R.id.llTabContentBack, "field 'linearBack'", LinearLayout.class);
    target.imgInfo = Utils.findRequiredViewAsType(source, R.id.imTabContentInfo, "field 'imgInfo'", ImageView.class);
    target.imgTabContent = Utils.findRequiredViewAsType(source, R.id.imTabContent, "field 'imgTabContent'", SelectableRoundedImageView.class);
    target.txtCountText = Utils.findRequiredViewAsType(source, R.id.tvCountText, "field 'txtCountText'", TextView.class);
    // The tab_action_bar view must be a RelativeLayout for layoutTitle.
    target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.tab_action_bar, "field 'layoutTitle'", RelativeLayout.class);
    // viewTouchContent is bound as a plain View because only its touch listener is used.
    target.viewTouch = Utils.findRequiredView(source, R.id.viewTouchContent, "field 'viewTouch'");
  }

  /**
   * Nulls the bound views. target is cleared first, so a second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the fields be cleared through it after this.target is nulled.
    FragmentContentMessage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled, the fragment no longer references the old view tree, and any later
    // use of these fields throws NullPointerException.
    target.layoutContent = null;
    target.linearEmoji = null;
    target.recyclerViewGallery = null;
    target.lvContent = null;
    target.editText = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.imgSend = null;
    target.relativeMMSImage = null;
    target.relativeShowMedia = null;
    target.imgCamera = null;
    target.imgTabEmoji = null;
    target.txtNameContent = null;
    target.imgBack = null;
    target.txtBack = null;
    target.imgCloseImage = null;
    target.imgSelected = null;
    target.linearBack = null;
    target.imgInfo = null;
    target.imgTabContent = null;
    target.txtCountText = null;
    target.layoutTitle = null;
    target.viewTouch = null;
  }
}
