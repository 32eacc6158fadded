package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Agora RTC engine (io.agora.rtc.RtcEngine), whose real work is done by Agora's
 * servers and the device's camera and microphone. This one is an in-process registry of channels:
 * each engine create() returns is one participant, and engines of this process that join the same
 * channel see each other's joins, leaves and video starts and stops. No media flows; the renderer
 * views stay blank. Events are posted to the main looper, never delivered inside the call that
 * causes them. Audio mutes reach the others as onUserMuteAudio; the camera, speaker, profile and
 * renderer settings have nothing to act on here and only answer 0 (success). Call it on the main
 * thread, as the app does.
 */
public class RtcEngine {

    /** Reason given with onUserOffline: the user left the channel. */
    private static final int USER_OFFLINE_QUIT = 0;
    /** Error returned by joinChannel when the engine is already in a channel. */
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    /** Frame size reported with onFirstRemoteVideoDecoded (no frames are really sent). */
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;

    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static int nextUid = 10000;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int clientRole = Constants.CLIENT_ROLE_BROADCASTER;
    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    /** The others were told this engine stopped sending video and not yet that it resumed. */
    private boolean othersSawMuted;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** A new engine (a new participant) that reports its events to the handler. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        // context and appId are ignored, so creation never fails as the real engine's can.
        return new RtcEngine(handler);
    }

    /** The view a video is drawn into. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Releases the engine. The stand-in holds nothing to release: leaveChannel already took the
     * engine out of its channel, and engines other screens of this process use must go on working.
     */
    public static void destroy() {
    }

    /**
     * Joins the channel as uid (a fresh uid when 0). The joiner gets onJoinChannelSuccess and the
     * video of those already sending; the others get this engine's video if it sends.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // The token and optionalInfo are ignored, so a join is never refused for a bad token.
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : nextUid++;
        List<RtcEngine> members = CHANNELS.get(channelName);
        if (members == null) {
            members = new ArrayList<>();
            CHANNELS.put(channelName, members);
        }
        final int myUid = uid;
        // elapsed is always 0 here, while the real engine reports the milliseconds since the join
        // call.
        post(this, () -> handler.onJoinChannelSuccess(channelName, myUid, 0));
        for (RtcEngine other : members) {
            final int otherUid = other.uid;
            if (other.localAudioMuted) {
                post(this, () -> handler.onUserMuteAudio(otherUid, true));
            }
            if (other.sendsVideo()) {
                post(this, () -> handler.onFirstRemoteVideoDecoded(otherUid, FRAME_WIDTH, FRAME_HEIGHT, 0));
            } else if (other.othersSawMuted) {
                post(this, () -> handler.onUserMuteVideo(otherUid, true));
            }
        }
        members.add(this);
        if (sendsVideo()) {
            for (RtcEngine other : others()) {
                post(other, () -> other.handler.onFirstRemoteVideoDecoded(myUid, FRAME_WIDTH, FRAME_HEIGHT, 0));
            }
        }
        return 0;
    }

    /** Leaves the channel; the others get onUserOffline. */
    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        List<RtcEngine> others = others();
        CHANNELS.get(channel).remove(this);
        if (others.isEmpty()) {
            CHANNELS.remove(channel);
        }
        final int myUid = uid;
        for (RtcEngine other : others) {
            post(other, () -> other.handler.onUserOffline(myUid, USER_OFFLINE_QUIT));
        }
        channel = null;
        othersSawMuted = false;
        return 0;
    }

    public int enableVideo() {
        boolean before = sendsVideo();
        videoEnabled = true;
        videoChanged(before);
        return 0;
    }

    /** Turns the camera on or off. */
    public int enableLocalVideo(boolean enabled) {
        boolean before = sendsVideo();
        localVideoEnabled = enabled;
        videoChanged(before);
        return 0;
    }

    /** Stops (true) or resumes (false) sending the local video. */
    public int muteLocalVideoStream(boolean muted) {
        boolean before = sendsVideo();
        localVideoMuted = muted;
        videoChanged(before);
        return 0;
    }

    /** Constants.CLIENT_ROLE_BROADCASTER sends, CLIENT_ROLE_AUDIENCE only receives. */
    public int setClientRole(int role) {
        boolean before = sendsVideo();
        clientRole = role;
        videoChanged(before);
        return 0;
    }

    /** Stops (true) or resumes (false) sending the local audio; the others are told of a change. */
    public int muteLocalAudioStream(boolean muted) {
        if (muted != localAudioMuted) {
            final int myUid = uid;
            for (RtcEngine other : others()) {
                post(other, () -> other.handler.onUserMuteAudio(myUid, muted));
            }
        }
        localAudioMuted = muted;
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    private boolean sendsVideo() {
        return channel != null && clientRole == Constants.CLIENT_ROLE_BROADCASTER && videoEnabled
                && localVideoEnabled && !localVideoMuted;
    }

    /** Tells the others when this engine starts or stops sending video. */
    private void videoChanged(boolean before) {
        boolean after = sendsVideo();
        if (before == after) {
            return;
        }
        final int myUid = uid;
        final boolean resumed = othersSawMuted;
        for (RtcEngine other : others()) {
            if (!after) {
                post(other, () -> other.handler.onUserMuteVideo(myUid, true));
            } else {
                if (resumed) {
                    post(other, () -> other.handler.onUserMuteVideo(myUid, false));
                }
                post(other, () -> other.handler.onFirstRemoteVideoDecoded(myUid, FRAME_WIDTH, FRAME_HEIGHT, 0));
            }
        }
        othersSawMuted = !after;
    }

    private List<RtcEngine> others() {
        List<RtcEngine> others = new ArrayList<>();
        if (channel != null) {
            for (RtcEngine engine : CHANNELS.get(channel)) {
                if (engine != this) {
                    others.add(engine);
                }
            }
        }
        return others;
    }

    /** Delivers an event to the engine's handler later, on the main thread. */
    private static void post(RtcEngine to, Runnable event) {
        if (to.handler != null) {
            new Handler(Looper.getMainLooper()).post(event);
        }
    }
}
