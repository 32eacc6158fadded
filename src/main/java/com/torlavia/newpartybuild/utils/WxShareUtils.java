/*
 * Shares a web page link with a title, description and thumbnail through the WeChat open SDK
 * instance held by the application, either to a chat session or to the timeline.
 */
package com.torlavia.newpartybuild.utils;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ToastUtils;
import com.torlavia.newpartybuild.base.BaseApps;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WxShareUtils {

  public static void shareWeb(String url, String title, String desc, Bitmap thumb, boolean isFriend) {

    IWXAPI iwxapi = BaseApps.getmWxApi();
    // When WeChat is missing, the user only gets a toast and no request is sent.
    if(!iwxapi.isWXAppInstalled()) {
      ToastUtils.showShort("您还没有安装微信");
      return;
    }

    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = desc;
    msg.setThumbImage(thumb);
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // Every share uses the same fixed transaction string.
    req.transaction = "webpage";
    req.message = msg;
    if(isFriend) {
//      微信好友
      req.scene = SendMessageToWX.Req.WXSceneSession;
    } else {
//      微信朋友圈
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
    }
    iwxapi.sendReq(req);
  }
}
