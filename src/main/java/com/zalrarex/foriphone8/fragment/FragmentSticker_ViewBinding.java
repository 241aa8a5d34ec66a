/*
 * Fills FragmentSticker's one field, the sticker grid, from the inflated view, and unbind nulls
 * it. The lookup throws, naming the field, when recycler_sticker is missing or is not a
 * RecyclerView, and a second unbind throws IllegalStateException.
 */
package com.zalrarex.foriphone8.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalrarex.foriphone8.R;

public class FragmentSticker_ViewBinding implements Unbinder {
  private FragmentSticker target;

  @UiThread
  public FragmentSticker_ViewBinding(FragmentSticker target, View source) {
    this.target = target;

    target.recyclerSticker = Utils.findRequiredViewAsType(source, R.id.recycler_sticker, "field 'recyclerSticker'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSticker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerSticker = null;
  }
}
