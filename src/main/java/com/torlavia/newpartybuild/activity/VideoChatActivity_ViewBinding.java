/*
 * Binds VideoChatActivity's views. Seven views go straight into fields. Screen record, mute audio
 * and mute video are stored in fields and also sent to click. Exit meeting, switch camera and mute
 * speaker are sent to click only. All six click targets call the same click method, which must
 * tell them apart by the view it receives. unbind clears every field it set and every listener,
 * and may run only once.
 */
package com.torlavia.newpartybuild.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torlavia.newpartybuild.R;

public class VideoChatActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Its null state is what makes a second unbind throw.
   */
  private VideoChatActivity target;

  /**
   * Each clickable view is kept here so unbind can remove its listener, including for the three
   * buttons that have no field on the activity.
   */
  private View viewScreenRecord;
  private View viewMuteAudio;
  private View viewMuteVideo;
  private View viewExitMeeting;
  private View viewSwitchCamera;
  private View viewMuteSpeaker;

  @UiThread
  public VideoChatActivity_ViewBinding(VideoChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoChatActivity_ViewBinding(final VideoChatActivity target, View source) {
    this.target = target;

    View view;
    // Throws at bind time when the id is missing from source or the view is not of the given
    // class.
    target.meetingNum = Utils.findRequiredViewAsType(source, R.id.tv_meeting_num, "field 'meetingNum'", TextView.class);
    target.meetingMsg = Utils.findRequiredViewAsType(source, R.id.tv_meeting_msg, "field 'meetingMsg'", TextView.class);
    target.meetingStatus = Utils.findRequiredViewAsType(source, R.id.tv_meeting_status, "field 'meetingStatus'", TextView.class);
    target.meetingTitle = Utils.findRequiredViewAsType(source, R.id.tv_meeting_title, "field 'meetingTitle'", TextView.class);
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.join_users, "field 'rvUsers'", RecyclerView.class);
    target.localVideo = Utils.findRequiredViewAsType(source, R.id.local_video_view_container, "field 'localVideo'", FrameLayout.class);
    target.joinVideo = Utils.findRequiredViewAsType(source, R.id.join_container, "field 'joinVideo'", FrameLayout.class);
    // A view that is both a field and a click target is looked up once and then cast. The field
    // and the listener therefore share one view object.
    view = Utils.findRequiredView(source, R.id.btn_screen_record, "field 'startBtn' and method 'click'");
    target.startBtn = Utils.castView(view, R.id.btn_screen_record, "field 'startBtn'", TextView.class);
    viewScreenRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on so click can branch on its id.
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.mute_audio, "field 'muteAudio' and method 'click'");
    target.muteAudio = Utils.castView(view, R.id.mute_audio, "field 'muteAudio'", ImageView.class);
    viewMuteAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.mute_video, "field 'muteVideo' and method 'click'");
    target.muteVideo = Utils.castView(view, R.id.mute_video, "field 'muteVideo'", ImageView.class);
    viewMuteVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    // From here on the views are held only in this binding, since the activity has no field for
    // them.
    view = Utils.findRequiredView(source, R.id.exit_meeting, "method 'click'");
    viewExitMeeting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_camera, "method 'click'");
    viewSwitchCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.mute_speaker, "method 'click'");
    viewMuteSpeaker = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local before clearing the field lets the rest of unbind still reach
    // the activity.
    VideoChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the activity no longer references any of its bound views.
    target.meetingNum = null;
    target.meetingMsg = null;
    target.meetingStatus = null;
    target.meetingTitle = null;
    target.rvUsers = null;
    target.localVideo = null;
    target.joinVideo = null;
    target.startBtn = null;
    target.muteAudio = null;
    target.muteVideo = null;

    // Listeners are removed from the views, since each anonymous listener holds the activity
    // through target.
    viewScreenRecord.setOnClickListener(null);
    viewScreenRecord = null;
    viewMuteAudio.setOnClickListener(null);
    viewMuteAudio = null;
    viewMuteVideo.setOnClickListener(null);
    viewMuteVideo = null;
    viewExitMeeting.setOnClickListener(null);
    viewExitMeeting = null;
    viewSwitchCamera.setOnClickListener(null);
    viewSwitchCamera = null;
    viewMuteSpeaker.setOnClickListener(null);
    viewMuteSpeaker = null;
  }
}
