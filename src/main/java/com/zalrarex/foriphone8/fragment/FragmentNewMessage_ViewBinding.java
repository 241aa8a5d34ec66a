/*
 * Wires FragmentNewMessage's view fields to views in its inflated layout and releases them in
 * unbind. The constructor stores target and runs the lookups in order against source. unbind reads
 * target back, clears it, then nulls every field the constructor set. Many ids match those in
 * FragmentContentMessage_ViewBinding, so both layouts must hold views with those ids and classes.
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
import com.zalrarex.foriphone8.customview.font.TextIOSMedium;
import com.joooonho.SelectableRoundedImageView;

/**
 * Binds FragmentNewMessage's 23 annotated fields from fragment_new_message. Each lookup throws,
 * naming the field, if the id is missing or has another type.
 */
public class FragmentNewMessage_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the fields; it is null after unbind.
   */
  private FragmentNewMessage target;

  /**
   * source is the root passed to ButterKnife.bind, and each id is searched only within its
   * subtree.
   */
  @UiThread
  public FragmentNewMessage_ViewBinding(FragmentNewMessage target, View source) {
    this.target = target;

    // Lookups run top to bottom; a throw stops the rest, so later fields keep their old values.
    target.editText = Utils.findRequiredViewAsType(source, R.id.edtTabText, "field 'editText'", EditText.class);
    // edtSearch and editText are two separate EditText fields, found under different ids.
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtTabNewContact, "field 'edtSearch'", EditText.class);
    target.imgSend = Utils.findRequiredViewAsType(source, R.id.im_sent, "field 'imgSend'", ImageView.class);
    target.imgCamera = Utils.findRequiredViewAsType(source, R.id.im_tab_camera, "field 'imgCamera'", ImageView.class);
    target.imgTabEmoji = Utils.findRequiredViewAsType(source, R.id.im_tab_emoji, "field 'imgTabEmoji'", ImageView.class);
    // As on the conversation screen, the view at recycler_view_content_message must be a ListView.
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.recycler_view_content_message, "field 'lvContent'", ListView.class);
    target.txtCountText = Utils.findRequiredViewAsType(source, R.id.tvCountText, "field 'txtCountText'", TextView.class);
    target.imgCloseImage = Utils.findRequiredViewAsType(source, R.id.imTabTextClose, "field 'imgCloseImage'", ImageView.class);
    target.txtTo = Utils.findRequiredViewAsType(source, R.id.tv_new_to, "field 'txtTo'", TextView.class);
    // imgRemoveNumber is bound here like every other field, so img_remove_number must exist in the
    // layout even if the view starts hidden.
    target.imgRemoveNumber = Utils.findRequiredViewAsType(source, R.id.img_remove_number, "field 'imgRemoveNumber'", ImageView.class);
    target.layoutHeader = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'layoutHeader'", RelativeLayout.class);
    target.layoutEdit = Utils.findRequiredViewAsType(source, R.id.layout_edit, "field 'layoutEdit'", RelativeLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.tv_new_title, "field 'txtTitle'", TextView.class);
    target.layoutAll = Utils.findRequiredViewAsType(source, R.id.layout_all, "field 'layoutAll'", LinearLayout.class);
    target.linearEmoji = Utils.findRequiredViewAsType(source, R.id.linear_emoji, "field 'linearEmoji'", LinearLayout.class);
    target.relativeMMSImage = Utils.findRequiredViewAsType(source, R.id.rl_mms_image, "field 'relativeMMSImage'", RelativeLayout.class);
    // txtCancel must be the TextIOSMedium class declared for the field; a view of any other class
    // at this id fails the type check.
    target.txtCancel = Utils.findRequiredViewAsType(source, R.id.tvTabNewCancel, "field 'txtCancel'", TextIOSMedium.class);
    // imgSelected needs the rounded image class from the third-party library, not a plain
    // ImageView.
    target.imgSelected = Utils.findRequiredViewAsType(source, R.id.imTabTextMms, "field 'imgSelected'", SelectableRoundedImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.recyclerViewGallery = Utils.findRequiredViewAsType(source, R.id.recycler_view_gallery, "field 'recyclerViewGallery'", RecyclerView.class);
    target.relativeShowMedia = Utils.findRequiredViewAsType(source, R.id.relative_show_media, "field 'relativeShowMedia'", RelativeLayout.class);
    // listContact is a second ListView, separate from lvContent, so the layout holds two lists
    // under different ids.
    target.listContact = Utils.findRequiredViewAsType(source, R.id.listViewContact, "field 'listContact'", ListView.class);
  }

  /**
   * Nulls the bound views. target is cleared first, so a second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the fields be nulled through it after this.target is cleared.
    FragmentNewMessage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment drops its references to the old view tree; using any of
    // these fields afterwards throws NullPointerException.
    target.editText = null;
    target.edtSearch = null;
    target.imgSend = null;
    target.imgCamera = null;
    target.imgTabEmoji = null;
    target.lvContent = null;
    target.txtCountText = null;
    target.imgCloseImage = null;
    target.txtTo = null;
    target.imgRemoveNumber = null;
    target.layoutHeader = null;
    target.layoutEdit = null;
    target.txtTitle = null;
    target.layoutAll = null;
    target.linearEmoji = null;
    target.relativeMMSImage = null;
    target.txtCancel = null;
    target.imgSelected = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.recyclerViewGallery = null;
    target.relativeShowMedia = null;
    target.listContact = null;
  }
}
