/*
 * Shows one remote video user in each list cell, where the items are user ids and the views come
 * from a map that the caller supplies. convert moves that user's SurfaceView into the cell, asks
 * the engine to render that user into it, and tags it with the id. onRemoteUserVideoMuted hides or
 * shows the view and then rebinds every cell.
 */
package com.torlavia.newpartybuild.adapter;

import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlavia.newpartybuild.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.List;

public class JoinUserAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * This map is keyed by user id and belongs to the caller. Every id in the list needs an entry,
     * or convert fails on a null view.
     */
    private HashMap<Integer, SurfaceView> mJoinUserViews;
    private RtcEngine rtcEngine;

    public JoinUserAdapter(int layoutResId, @Nullable List<Integer> data, HashMap<Integer, SurfaceView> joinUserViews, RtcEngine engine) {
        super(layoutResId, data);
        mJoinUserViews = joinUserViews;
        rtcEngine = engine;
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        FrameLayout container = holder.getView(R.id.remote_video_container);

        // Cells are reused, so the view from an earlier binding is removed first.
        container.removeAllViews();
        SurfaceView surfaceView = mJoinUserViews.get(item);

        // A view can have only one parent, and adding it again without removing it first would
        // throw. The cast assumes the earlier parent was a FrameLayout.
        ViewParent parent = surfaceView.getParent();
        if (parent != null) {
            ((FrameLayout) parent).removeView(surfaceView);
        }

        container.addView(surfaceView);
        // The render mode is passed with the user id so the engine draws that user into this view.
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, item));
        // These calls place the video surface above the window, so it is not hidden behind the
        // rest of the cell.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.setTag(item);
    }

    /**
     * 是否显示视频
     *
     * @param uid
     * @param muted
     */
    public void onRemoteUserVideoMuted(int uid, boolean muted) {
        SurfaceView surfaceV = mJoinUserViews.get(uid);
        if (surfaceV != null) {
            Integer tag = (Integer) surfaceV.getTag();
            // The tag is unboxed for the comparison. The view changes only if it was last bound to
            // this same user id.
            if (tag != null && tag == uid) {
                surfaceV.setVisibility(muted ? View.GONE : View.VISIBLE);
            }
        }
        // The list refreshes even when no view matched.
        notifyDataSetChanged();
    }
}
