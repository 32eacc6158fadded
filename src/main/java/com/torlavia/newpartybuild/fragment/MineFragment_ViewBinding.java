/*
 * Binds MineFragment's tab bar and pager fields to views found by id in the given root view, and
 * clears both fields again on unbind.
 */
package com.torlavia.newpartybuild.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlavia.newpartybuild.R;
import com.flyco.tablayout.SegmentTabLayout;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of another class, and names
    // the quoted field in its message.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tl, "field 'mTabLayout'", SegmentTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.tab_vp, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // Only the first unbind succeeds, because target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mPager = null;
  }
}
