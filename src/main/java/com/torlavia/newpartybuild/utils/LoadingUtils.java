/*
 * Shows cancellable progress dialogs whose bar uses the main color and keeps track of them, so
 * callers can later close either the most recent one or every one still open.
 */
package com.torlavia.newpartybuild.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.torlavia.newpartybuild.R;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

/**
 * pDialog tracks only the most recent dialog; dialogList keeps every dialog shown so dismissAll can
 * close them all.
 */
public class LoadingUtils {

  private static SweetAlertDialog pDialog ;
  private static List<SweetAlertDialog> dialogList = new ArrayList<>();

  /**
   * Each call creates a new dialog and replaces pDialog, so a dialog still showing from an earlier
   * call can only be closed through dismissAll.
   */
  public static void showProgress(final Context context) {
    pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
    pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(context, R.color.main_color));
    pDialog.setTitleText(context.getString(R.string.loading));
    pDialog.setCancelable(true);
    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        // Cancels every OkGo request tagged with this context, so requests meant to stop here must
        // be tagged with the same context object.
        OkGo.getInstance().cancelTag(context);
      }
    });
    pDialog.show();
    dialogList.add(pDialog);
  }

  /**
   * Identical to the other two overloads apart from where the title text comes from.
   */
  public static void showProgress(final Context context,String text) {
    pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
    pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(context, R.color.main_color));
    pDialog.setTitleText(text);
    pDialog.setCancelable(true);
    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        OkGo.getInstance().cancelTag(context);
      }
    });
    pDialog.show();
    dialogList.add(pDialog);
  }

  public static void showProgress(final Context context, int textResId) {
    pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
    pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(context, R.color.main_color));
    pDialog.setTitleText(context.getString(textResId));
    pDialog.setCancelable(true);
    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        OkGo.getInstance().cancelTag(context);
      }
    });
    pDialog.show();
    dialogList.add(pDialog);
  }


  /**
   * False until a progress dialog has been shown.
   */
  public static boolean isShowing() {
    return pDialog != null && pDialog.isShowing();
  }

  /**
   * Closes only the most recent dialog and leaves it in dialogList; dismissAll later skips it
   * because it is no longer showing.
   */
  public static void dismiss() {
    if (pDialog != null && pDialog.isShowing()) {
      pDialog.dismiss();
    }
  }
  public static void dismissAll() {
    // Walking from the end lets each entry be removed by index without shifting the entries not
    // yet visited; the list ends empty even when some dialogs were already closed.
    for (int i = dialogList.size() - 1; i >= 0; i--) {
      SweetAlertDialog dialog =  dialogList.get(i);
      dialogList.remove(i);
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }
  }

}
