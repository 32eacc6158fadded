/*
 * Sets TextView text with a null guard and pushes session and user cookies into the X5 WebView
 * cookie store, persisting them with flush on newer Android versions and with CookieSyncManager
 * sync on older ones.
 */
package com.torlavia.newpartybuild.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.torlavia.newpartybuild.net.NetUrl;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.net.HttpCookie;
import java.util.List;

public class TvUtils {

  /*==================================================
   *=====================  简写  =======================
   *================================================== */

  public static void setText(TextView textView,String message) {
    // A null view is ignored; a null or empty message clears the text.
    if(textView != null) {
      if(TextUtils.isEmpty(message)) {
        textView.setText("");
      }else {
        textView.setText(message);
      }
    }
  }

  public static String getDjSeesionIdCookieValue() {
    String djSessionId = SPUtils.getInstance().getString("djSessionId");
    return "djSeesionId=" + djSessionId;
  }

  public static void setCookie(Context context, String url, String value) {
    CookieManager cookieManager = CookieManager.getInstance();
    // The sync manager is created on every version, but the branch below uses it only at or below
    // API 21 (LOLLIPOP).
    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
    cookieManager.setAcceptCookie(true);
    cookieManager.setCookie(url, value);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.flush();
    } else {
      cookieSyncManager.sync();
    }
  }

  public static void synCookies(Context context, String url, List<HttpCookie> list) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      CookieSyncManager.createInstance(context);
    }
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    // The four extra cookies are appended to the caller's own list, so the caller sees them
    // afterwards; a null or empty list sets no cookies at all, not even these four.
    if (list != null && !list.isEmpty()) {
      list.add(new HttpCookie("userId", SPUtils.getInstance().getString("USER_ID")));
      list.add(new HttpCookie("userCode", SPUtils.getInstance().getString("USER_CODE")));
      list.add(new HttpCookie("sourceType", "android"));
      list.add(new HttpCookie("tenantCode", SPUtils.getInstance().getString("TENANT_CODE")));
      // Each cookie carries the server's domain and the root path as its attributes.
      for(int i = 0; i < list.size(); i++) {
        HttpCookie cookie = list.get(i);
        cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; Domain=" + NetUrl.domain + "; Path=/");
      }
    }

    // Unlike setCookie, API 21 itself flushes here, because this test is below LOLLIPOP rather
    // than above it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      CookieSyncManager.getInstance().sync();
    } else {
      cookieManager.flush();
    }
  }
}
