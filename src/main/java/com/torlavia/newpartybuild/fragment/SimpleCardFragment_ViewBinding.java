/*
 * Fills SimpleCardFragment's web view and refresh layout fields from the inflated source view by
 * id, and unbind nulls both again. The fragment may use the fields only between these two calls.
 */
package com.torlavia.newpartybuild.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlavia.newpartybuild.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.smtt.sdk.WebView;

/**
 * Binds SimpleCardFragment's web view and refresh layout by id; every view is required.
 */
public class SimpleCardFragment_ViewBinding implements Unbinder {
  private SimpleCardFragment target;

  @UiThread
  public SimpleCardFragment_ViewBinding(SimpleCardFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv, "field 'mWebView'", WebView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleCardFragment target = this.target;
    // The target is cleared before the fields are, so calling unbind twice throws rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mRefreshLayout = null;
  }
}
