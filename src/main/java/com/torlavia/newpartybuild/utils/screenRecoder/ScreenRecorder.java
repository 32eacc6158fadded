package com.torlavia.newpartybuild.utils.screenRecoder;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen and the microphone into an mp4 file: a MediaRecorder takes the microphone and
 * the surface of a virtual display that mirrors the screen through the MediaProjection. It works on
 * its own thread and reports to the Callback from there.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

    public interface Callback {
        /** Recording stopped; error is null when it ended normally. */
        void onStop(Throwable error);

        void onStart();

        /** Called about once a second while recording, with a clock in microseconds. */
        void onRecording(long presentationTimeUs);
    }

    private final VideoEncodeConfig video;
    private final AudioEncodeConfig audio;
    private final int dpi;
    private final MediaProjection projection;
    private final String dstPath;
    /**
     * Set by quit() or by a failed start; it keeps finish from being posted twice and ends tick().
     */
    private final AtomicBoolean quit = new AtomicBoolean(false);
    private Callback callback;
    private HandlerThread worker;
    private Handler handler;
    private MediaRecorder recorder;
    private VirtualDisplay display;

    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, int dpi,
                          MediaProjection projection, String dstPath) {
        this.video = video;
        this.audio = audio;
        this.dpi = dpi;
        this.projection = projection;
        this.dstPath = dstPath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public String getSavedPath() {
        return dstPath;
    }

    /** Starts recording on the recorder's thread. */
    public void start() {
        // Call once per instance: each call makes a new thread and handler.
        worker = new HandlerThread("ScreenRecorder");
        worker.start();
        handler = new Handler(worker.getLooper());
        handler.post(this::record);
    }

    /** Stops recording; the file is complete when onStop is called. */
    public final void quit() {
        // Does nothing before start() or after the first call; finish runs on the worker after
        // work already queued.
        if (handler != null && !quit.getAndSet(true)) {
            handler.post(() -> finish(null));
        }
    }

    private void record() {
        try {
            // MediaRecorder needs sources, then format and file, then encoders and sizes, then
            // prepare(); another order makes it throw.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(dstPath);
            // MediaRecorder picks the device's encoders for these formats (the configs' mime types).
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(video.width, video.height);
            recorder.setVideoEncodingBitRate(video.bitrate);
            recorder.setVideoFrameRate(video.framerate);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(audio.bitRate);
            recorder.setAudioSamplingRate(audio.sampleRate);
            recorder.setAudioChannels(audio.channelCount);
            recorder.prepare();
            // If the system stops the projection, recording ends the same way as quit(); the
            // callback runs on the worker.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    quit();
                }
            }, handler);
            // The virtual display renders into the recorder's surface, which exists only after
            // prepare().
            display = projection.createVirtualDisplay("ScreenRecorder-display", video.width, video.height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, recorder.getSurface(), null, null);
            recorder.start();
        } catch (Exception e) {
            // Marks quit so a later quit() posts no second finish.
            quit.set(true);
            finish(e);
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        // The first tick runs at once, then every 1000 ms on the worker until quit is set.
        tick();
    }

    private void tick() {
        if (quit.get()) {
            return;
        }
        if (callback != null) {
            // Device uptime in microseconds, e.g. 5 s after boot gives 5000000; it is not time
            // since recording began.
            callback.onRecording(SystemClock.elapsedRealtimeNanos() / 1000);
        }
        handler.postDelayed(this::tick, 1000);
    }

    private void finish(Throwable error) {
        if (recorder != null) {
            try {
                // stop() is skipped after a failed start; release() alone frees the recorder.
                if (error == null) {
                    recorder.stop();
                }
            } catch (RuntimeException e) {
                // stop() fails when nothing was recorded
                error = e;
            }
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        // This can fire the projection callback's quit(), which does nothing because quit is
        // already set on both paths that reach here.
        projection.stop();
        if (callback != null) {
            callback.onStop(error);
        }
        // Lets already queued work run, then ends the worker thread.
        worker.quitSafely();
    }
}
