package io.agora.rtc;

/**
 * Stand-in for the Agora RTC service's event handler: the engine's events the app listens to. Every
 * method does nothing unless overridden; the stand-in engine calls them on the main thread.
 */
public abstract class IRtcEngineEventHandler {

    /** This engine joined the channel with the uid. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** Another user's video started reaching this engine. */
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /** Another user left the channel. */
    public void onUserOffline(int uid, int reason) {
    }

    /** Another user stopped (muted true) or resumed (muted false) sending video. */
    public void onUserMuteVideo(int uid, boolean muted) {
    }

    /** Another user stopped (muted true) or resumed (muted false) sending audio. */
    public void onUserMuteAudio(int uid, boolean muted) {
    }
}
