/*
 * Routes a navigation target id, usually one returned by UrlMatcher, to a single action: opening
 * an installed third-party app, sharing a download page to WeChat, switching the main screen's
 * platform page, or starting the about, login or web view screen from the application context.
 * Beside it sit helpers that apply one fixed set of X5 WebView settings and that inspect this
 * app's process state and top activity through ActivityManager.
 */
package com.torlavia.newpartybuild.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.activity.AboutActivity;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.MainActivity;
import com.torlavia.newpartybuild.activity.WebViewActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public class GotoUtils {

  /**
   * A package counts as installed when the package manager returns info for it; a missing package
   * throws NameNotFoundException, which is printed and turns into false.
   */
  private static boolean checkPackInfo(String packname) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = BaseApps.getInstance().getPackageManager().getPackageInfo(packname, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return packageInfo != null;
  }

  /**
   * Only the branches that build an Intent reach the start step at the end; the WeChat share and
   * platform branches act directly and leave intent null. The url argument is read only by the
   * platform and default branches.
   */
  public static void gotoWhere(int endPoint, String url) {
    Intent intent = null;
    switch (endPoint) {
      case R.id.goto_xuexi:
        // Without the app installed, a toast is shown and intent stays null, so nothing is
        // started.
        if (checkPackInfo("cn.xuexi.android")) {
          intent = new Intent(Intent.ACTION_MAIN);
          ComponentName cmp = new ComponentName("cn.xuexi.android", "com.alibaba.android.rimet.biz.SplashActivity");
          intent.setComponent(cmp);
        } else {
          ToastUtils.showShort("请安装学习强国");
        }
        break;
      case R.id.goto_wxFriend:
        // The friend and moments branches differ only in the last argument: true shares to a chat
        // session, false to the timeline.
        WxShareUtils.shareWeb("https://share.example/app/showDownLoadPage",
            SPUtils.getInstance().getString("TITLE_NAME", "智慧党建"),
            "安全化、智能化、数字化、信息化于一体的党建平台",
            BitmapFactory.decodeResource(BaseApps.getInstance().getResources(), R.mipmap.ic_launcher),
            true);
        break;
      case R.id.goto_wxCircleOfFriends:
        WxShareUtils.shareWeb("https://share.example/app/showDownLoadPage",
            SPUtils.getInstance().getString("TITLE_NAME", "智慧党建"),
            "安全化、智能化、数字化、信息化于一体的党建平台",
            BitmapFactory.decodeResource(BaseApps.getInstance().getResources(), R.mipmap.ic_launcher),
            false);
        break;
      case R.id.goto_about:
        intent = new Intent(BaseApps.getInstance(), AboutActivity.class);
        break;
      case R.id.goto_platform:
        MainActivity mainActivity = BaseApps.getInstance().getMainActivity();
        // When the application holds no main activity, the request is dropped without feedback.
        if (mainActivity != null) {
          mainActivity.getmPlatformFragment().changeCurrentViewPage(url);
          mainActivity.performClick();
        }
        break;
      case R.id.goto_login:
        intent = new Intent(BaseApps.getInstance(), LoginActivity.class);
        intent.putExtra("flag", "reLogin");
        break;
      default:
        // Any id not handled above, including the no-match id from UrlMatcher, opens the url in
        // the in-app web view; the url is passed under both extra keys.
        intent = new Intent(BaseApps.getInstance(), WebViewActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("url", url);
        break;
    }
    if (intent != null) {
      // Starting an activity from the application context rather than from an Activity requires
      // FLAG_ACTIVITY_NEW_TASK.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      BaseApps.getInstance().startActivity(intent);
    }
  }

  /**
   * Returns null for a null view, so callers must check before using the result.
   */
  public static WebSettings setSetting(WebView view) {
    if (view != null) {
      WebSettings settings = view.getSettings();
      //        优先加载可视范围内的大图片

      settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

      settings.setDomStorageEnabled(true);

      //    地理位置
      settings.setGeolocationEnabled(true);

      //Sets the path to the Application Caches files. 必须设置 否则 无效
      String appCacheDir = view.getContext().getFilesDir().getAbsolutePath() + "/webcaches";
      // The database path and the app cache path share one directory under the app's private files
      // folder.
      settings.setDatabasePath(appCacheDir);
      settings.setAppCachePath(appCacheDir);
      //Sets whether the application caches are enabled.
      settings.setAppCacheEnabled(true);


      settings.setLoadWithOverviewMode(true);

      // 支持js脚本
      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(true);
      settings.setAllowUniversalAccessFromFileURLs(false);
      // 设置可以支持缩放
      settings.setBuiltInZoomControls(true);
      // 设置默认编码方式
      settings.setDefaultTextEncodingName("UTF-8");
      //默认缓存模式
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
      // 设置wenview自适应屏幕
      settings.setUseWideViewPort(true);
      //设置app缓存大小
      settings.setAppCacheMaxSize(8*1024*1024);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      return settings;
    }
    return null;
  }

  /**
   * Finds this app's own process by package name and returns 1 when it runs at foreground
   * importance, -1 at any other importance, and 0 when no process with that name is listed.
   */
  public static Integer backgroundFlag(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> tasks = activityManager
        .getRunningAppProcesses();
    for(ActivityManager.RunningAppProcessInfo appProcess : tasks){
      if(appProcess.processName.equals(context.getPackageName()))
      {
        if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          /* 运行在前台*/
          return 1;
        }else {
          return -1;
        }
      }
    }
    return 0;
  }


  public static String getRunningActivityName(Context context){
    ActivityManager activityManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    String runningActivity=activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
    // Keeps only the simple class name after the last dot, e.g. com.example.MainActivity gives
    // MainActivity; a name without a dot comes back whole, since lastIndexOf returns -1 and the
    // substring starts at 0.
    return runningActivity.substring(runningActivity.lastIndexOf(".")+1);
  }
}
