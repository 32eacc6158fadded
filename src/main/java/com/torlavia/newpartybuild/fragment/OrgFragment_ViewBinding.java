/*
 * Looks up the six views OrgFragment uses, by id in the given root view, and assigns them to its
 * fields. On unbind it nulls the same fields, so the fragment no longer holds the views.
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

public class OrgFragment_ViewBinding implements Unbinder {
  private OrgFragment target;

  @UiThread
  public OrgFragment_ViewBinding(OrgFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the stated class, so a layout
    // lacking any one of these ids fails at bind time.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_org, "field 'mWebView'", WebView.class);
    target.netError = Utils.findRequiredViewAsType(source, R.id.net_error, "field 'netError'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.ib_close, "field 'close'", ImageButton.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'back'", ImageButton.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrgFragment target = this.target;
    // unbind works only once: the target reference is cleared before the fields, and a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.netError = null;
    target.title = null;
    target.close = null;
    target.back = null;
    target.mRefreshLayout = null;
  }
}
