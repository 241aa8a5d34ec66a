/*
 * Connects a FragmentReplyMessage to the views of its inflated layout. The constructor looks up
 * each id under source, checks its class and stores it in the fragment's matching field, and
 * unbind drops those references. ButterKnife.bind(this, view) in the fragment creates this object,
 * so it must run after inflation and before any bound field is read. unbind belongs where the view
 * is destroyed, so the fragment stops holding the old hierarchy.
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
 * Binds FragmentReplyMessage's 17 annotated fields from fragment_reply_message. Each lookup
 * throws, naming the field, if the id is missing or has another type.
 */
public class FragmentReplyMessage_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; that null is the only record that the bindings were
   * released.
   */
  private FragmentReplyMessage target;

  /**
   * Must run on the main thread because it reads the view tree. The lookups are independent, so
   * when one throws, the fields assigned before it stay set on the fragment.
   */
  @UiThread
  public FragmentReplyMessage_ViewBinding(FragmentReplyMessage target, View source) {
    this.target = target;

    // Asks for SelectableRoundedImageView rather than ImageView, so the layout element under this
    // id must be that class or a subclass for the check to pass.
    target.imgSelected = Utils.findRequiredViewAsType(source, R.id.imTabTextMms, "field 'imgSelected'", SelectableRoundedImageView.class);
    target.imgCloseImage = Utils.findRequiredViewAsType(source, R.id.imTabTextClose, "field 'imgCloseImage'", ImageView.class);
    target.txtCountText = Utils.findRequiredViewAsType(source, R.id.tvCountText, "field 'txtCountText'", TextView.class);
    target.imgWallpaper = Utils.findRequiredViewAsType(source, R.id.im_wallpaper, "field 'imgWallpaper'", ImageView.class);
    target.linearEmoji = Utils.findRequiredViewAsType(source, R.id.linear_emoji, "field 'linearEmoji'", LinearLayout.class);
    target.imgCamera = Utils.findRequiredViewAsType(source, R.id.im_tab_camera, "field 'imgCamera'", ImageView.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.im_close, "field 'imgClose'", ImageView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edtTabText, "field 'editText'", EditText.class);
    target.imgTabEmoji = Utils.findRequiredViewAsType(source, R.id.im_tab_emoji, "field 'imgTabEmoji'", ImageView.class);
    target.imgSend = Utils.findRequiredViewAsType(source, R.id.im_sent, "field 'imgSend'", ImageView.class);
    target.relativeMMSImage = Utils.findRequiredViewAsType(source, R.id.rl_mms_image, "field 'relativeMMSImage'", RelativeLayout.class);
    target.recyclerViewGallery = Utils.findRequiredViewAsType(source, R.id.recycler_view_gallery, "field 'recyclerViewGallery'", RecyclerView.class);
    target.relativeShowMedia = Utils.findRequiredViewAsType(source, R.id.relative_show_media, "field 'relativeShowMedia'", RelativeLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.recycler_view_content_message, "field 'lvContent'", ListView.class);
    target.txtNameNumber = Utils.findRequiredViewAsType(source, R.id.txt_name_number, "field 'txtNameNumber'", TextView.class);
  }

  /**
   * Nulls the bound views. target is cleared first, so a second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Kept in a local so the fields can still be cleared after the instance field is nulled.
    FragmentReplyMessage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor needs a matching line here, or the fragment keeps that
    // view alive after its hierarchy is gone.
    target.imgSelected = null;
    target.imgCloseImage = null;
    target.txtCountText = null;
    target.imgWallpaper = null;
    target.linearEmoji = null;
    target.imgCamera = null;
    target.imgClose = null;
    target.editText = null;
    target.imgTabEmoji = null;
    target.imgSend = null;
    target.relativeMMSImage = null;
    target.recyclerViewGallery = null;
    target.relativeShowMedia = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.lvContent = null;
    target.txtNameNumber = null;
  }
}
