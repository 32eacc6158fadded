package io.agora.rtc.video;

import android.view.View;

/**
 * Stand-in for the Agora RTC service's VideoCanvas: the view a user's video is drawn into, with the
 * render mode and the user's id.
 */
public class VideoCanvas {

    /** Scale the video uniformly until it fills the view, cropping what overflows. */
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
