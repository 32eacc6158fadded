/*
 * Brackets each OkGo string request with the shared loading dialog: onStart shows it before the
 * request runs and onFinish hides it afterwards. Subclasses still supply the success handling.
 */
package com.torlavia.newpartybuild.net.callback;

import android.content.Context;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.torlavia.newpartybuild.utils.LoadingUtils;

/**
 * A string callback that shows the loading dialog while the request runs, unless setShow(false).
 */
public abstract class StringDialogCallback extends StringCallback {

    private Context context;
    /**
     * Read in both onStart and onFinish, so set it before the request starts; turning it off in
     * between leaves a shown dialog undismissed.
     */
    private boolean isShow = true;

    public StringDialogCallback(Context context) {
        this.context = context;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        if (isShow) {
            LoadingUtils.showProgress(context);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (isShow) {
            LoadingUtils.dismiss();
        }
    }
}
