/*
 * Connects HomeFragment's view fields to the views of its inflated layout, and later clears them.
 * The constructor looks up each id inside source and assigns the view, cast to the field's type,
 * to the matching field on the target. A missing id or a wrong type fails right there. unbind
 * nulls every field and forgets the target, so a second call throws IllegalStateException.
 */
package com.torlavia.newpartybuild.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlavia.newpartybuild.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.smtt.sdk.WebView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_home, "field 'mWebView'", WebView.class);
    target.netError = Utils.findRequiredViewAsType(source, R.id.net_error, "field 'netError'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.ib_close, "field 'close'", ImageButton.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'back'", ImageButton.class);
    target.qr = Utils.findRequiredViewAsType(source, R.id.ib_qr, "field 'qr'", ImageButton.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // The target reference is cleared before the fields, so this check catches any repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.netError = null;
    target.title = null;
    target.close = null;
    target.back = null;
    target.qr = null;
    target.mRefreshLayout = null;
  }
}
