/*
 * Immutable holder of a recording's audio parameters. ScreenRecorder reads bitRate in bits per
 * second, sampleRate in hertz and channelCount from it when it configures MediaRecorder.
 */
package com.torlavia.newpartybuild.utils.screenRecoder;

/**
 * The microphone settings of a screen recording.
 */
public class AudioEncodeConfig {

    public final String codecName;
    public final String mimeType;
    public final int bitRate;
    public final int sampleRate;
    public final int channelCount;
    public final int profile;

    public AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                             int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }
}
