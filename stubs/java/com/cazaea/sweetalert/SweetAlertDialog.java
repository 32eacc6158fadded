// Stand-in for the SweetAlertDialog library: a progress dialog with a title; views built in code.
package com.cazaea.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    public static final int PROGRESS_TYPE = 5;

    private final ProgressBar progressBar;
    private final TextView titleView;
    private final ProgressHelper progressHelper = new ProgressHelper();
    private OnSweetClickListener cancelClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public class ProgressHelper {
        public void setBarColor(int color) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * alertType is ignored, so every dialog shows a spinner and a title; the library draws a
     * different layout for each type.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        root.addView(progressBar);
        root.addView(titleView);
        setContentView(root);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /** The listener runs when the dialog is cancelled (back key or touch outside). */
    public void setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
    }

    /**
     * The library calls this listener for its cancel button, which this stub lacks.
     */
    @Override
    public void cancel() {
        if (cancelClickListener != null) {
            cancelClickListener.onClick(this);
        }
        super.cancel();
    }
}
