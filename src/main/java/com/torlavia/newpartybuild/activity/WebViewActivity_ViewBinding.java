/*
 * Connects a WebViewActivity's fields and click handling to its layout, and undoes that
 * connection. The constructor finds the web view, progress bar and title by id, failing if any is
 * missing, and gives the back and close buttons debounced listeners that both call target.click.
 * It keeps both button views so unbind can remove their listeners, and unbind may run only once.
 */
package com.torlavia.newpartybuild.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torlavia.newpartybuild.R;
import com.tencent.smtt.sdk.WebView;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;
    private View viewBack;
    private View viewClose;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target) {
        // With no source view given, the lookups search the window's decor view, so the activity's
        // content view must be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
        this.target = target;

        View view;
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv, "field 'mWebView'", WebView.class);
        target.webPb = Utils.findRequiredViewAsType(source, R.id.web_pb, "field 'webPb'", ProgressBar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // Both buttons share one handler, which gets the clicked view and so can tell back from
        // close.
        view = Utils.findRequiredView(source, R.id.ib_back, "method 'click'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_close, "method 'click'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.click(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewActivity target = this.target;
        // The first unbind clears target, so a second call throws here instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
        target.webPb = null;
        target.tvTitle = null;

        // The listener is removed before the reference is dropped, so the button no longer holds
        // the anonymous listener and, through it, the activity.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
