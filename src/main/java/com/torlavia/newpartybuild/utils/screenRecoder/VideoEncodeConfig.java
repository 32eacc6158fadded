/*
 * Immutable holder of a recording's video parameters. ScreenRecorder uses width and height for
 * both the virtual display and the encoded frames. It also passes bitrate (bits per second) and
 * framerate to MediaRecorder.
 */
package com.torlavia.newpartybuild.utils.screenRecoder;

import android.media.MediaCodecInfo;

/**
 * The video settings of a screen recording.
 */
public class VideoEncodeConfig {

    /**
     * Pixels; the same value sizes the virtual display and the video, so the mirrored screen is
     * encoded at this size.
     */
    public final int width;
    public final int height;
    public final int bitrate;
    public final int framerate;
    /** Seconds between key frames. */
    public final int iframeInterval;
    public final String codecName;
    public final String mimeType;
    /** May be null: the encoder's default. */
    public final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                             String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }
}
