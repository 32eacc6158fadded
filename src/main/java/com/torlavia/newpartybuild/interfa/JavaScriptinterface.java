package com.torlavia.newpartybuild.interfa;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.torlavia.newpartybuild.activity.VideoChatActivity;
import com.torlavia.newpartybuild.base.BaseApps;

/**
 * The bridge the web pages reach as "nativeBridge".
 */
public class JavaScriptinterface {

    /**
     * One shared bridge; it holds no state, so the same instance serves every page.
     */
    public static final JavaScriptinterface instance = new JavaScriptinterface();

    /**
     * Opens the video meeting: flag "1" the admin creates the room, "2" a member joins; channel is
     * the meeting's channel name.
     */
    @JavascriptInterface
    public void startVideoChat(String flag, String activityId, String channel) {
        Intent intent = new Intent(BaseApps.getInstance(), VideoChatActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("activityId", activityId);
        // The channel travels under this exact key, spelling included, so the reader must use
        // "ecHANEL".
        intent.putExtra("ecHANEL", channel);
        // Required because the application context, not an activity, starts the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApps.getInstance().startActivity(intent);
    }
}
