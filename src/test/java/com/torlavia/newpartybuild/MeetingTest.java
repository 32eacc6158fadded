/*
 * Drives the video meeting screen end to end under Robolectric. Each test starts the test server
 * and logs in. It opens screens through the web bridge's startVideoChat and builds
 * VideoChatActivity from the intent the bridge started. Every controller is kept in screens so
 * tearDown can close whatever is still alive. meeting() opens an admin screen (flag 1) and waits
 * until it counts one person before opening a member screen (flag 2), so most tests begin with
 * both joined in one channel. Member video requests appear as a dialog on the admin's screen, and
 * the answer, a back key or the admin's exit then shows on the other screen or in the server's
 * uploads.
 */
package com.torlavia.newpartybuild;

import static com.torlavia.newpartybuild.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.torlavia.newpartybuild.activity.VideoChatActivity;
import com.torlavia.newpartybuild.interfa.JavaScriptinterface;
import com.torlavia.newpartybuild.utils.screenRecoder.Notifications;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.AgoraAPIOnlySignal;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import partyserver.PartyServer;

/**
 * The video meeting: an admin's and a member's screens in one process on the Agora stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /** The uid the admin's screen (flag 1) joins with. */
    private static final int ADMIN_UID = 123456;
    /**
     * Granted before a screen opens so it can join at once; deniedPermissionsCloseScreen leaves
     * them ungranted so the screen has to ask instead.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    /**
     * Controllers in opening order; after meeting(), index 0 is the admin and index 1 the member,
     * which tests use to destroy one screen early.
     */
    private final List<ActivityController<VideoChatActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The server must be up before login, since login talks to it; the member account is the
        // default, and a test may log in again as another account before opening screens.
        TestSupport.startServer();
        TestSupport.login("bjsf", "zhangsan", "123456");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears any upload outage a test set, so it cannot leak into the next test.
        PartyServer.setOutage(0);
        // Lets pending work (such as ButterKnife's click re-enabling) run before the screens close.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<VideoChatActivity> c : screens) {
            // A test may already have destroyed a screen itself (the leaving tests do), so only
            // live ones are taken through pause, stop and destroy.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Opens the meeting through the web bridge, as a page does. */
    private VideoChatActivity open(String flag, String channel) {
        // The bridge only starts an intent, and the activity id is made from the channel, e.g.
        // channel "finish" gives "act-finish", which the admin's exit record is checked against.
        JavaScriptinterface.instance.startVideoChat(flag, "act-" + channel, channel);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume, so with permissions granted the screen joins the
        // channel straight away.
        ActivityController<VideoChatActivity> c = Robolectric.buildActivity(VideoChatActivity.class, intent).setup();
        screens.add(c);
        return c.get();
    }

    private VideoChatActivity[] meeting(String channel) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Waiting for the admin's count of one before opening the member fixes the join order, so
        // the admin is always first in the room.
        VideoChatActivity admin = open("1", channel);
        waitFor(() -> text(admin, R.id.tv_meeting_num).equals("当前房间人数: 1 人"));
        VideoChatActivity member = open("2", channel);
        // Only the member's count is awaited here; tests that need the admin's count of two wait
        // for it themselves.
        waitFor(() -> text(member, R.id.tv_meeting_num).equals("当前房间人数: 2 人"));
        return new VideoChatActivity[]{admin, member};
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int users(Activity activity) {
        // Counts the admin's list of shown member videos, not people in the room: it is 0 with two
        // people joined and only grows when a request is agreed.
        return ((RecyclerView) activity.findViewById(R.id.join_users)).getAdapter().getItemCount();
    }

    /** The member taps the video button; returns the admin's question. */
    private static MaterialDialog request(VideoChatActivity member) {
        member.findViewById(R.id.mute_video).performClick();
        // ShadowDialog tracks the latest dialog of the whole process, so the content text is what
        // tells the admin's question apart from any other dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())
                .equals("张三正在申请加入视频会议"));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the positive button of whatever dialog was shown last, e.g. the confirmation opened
     * by the back key or by the exit button.
     */
    private static void confirmLatestDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void bridgeOpensMeetingScreen() {
        // No screen is built; only the started intent is checked, with flag, activity id and
        // channel passed through unchanged as extras under these keys.
        JavaScriptinterface.instance.startVideoChat("2", "88", "党课");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("flag"));
        assertEquals("88", intent.getStringExtra("activityId"));
        assertEquals("党课", intent.getStringExtra("ecHANEL"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void joiningShowsNewcomerAndCount() {
        VideoChatActivity[] m = meeting("join");
        VideoChatActivity admin = m[0];
        VideoChatActivity member = m[1];
        // The admin's count can trail the member's, since meeting() only waited for the member's
        // count to reach two.
        waitFor(() -> text(admin, R.id.tv_meeting_num).equals("当前房间人数: 2 人"));
        assertEquals("张三进入了会议室", text(admin, R.id.tv_meeting_msg));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.tv_meeting_msg).getVisibility());
        assertEquals("join", text(member, R.id.tv_meeting_title));
        // Each main view holds the admin's video; only the admin may record.
        assertEquals(1, ((ViewGroup) admin.findViewById(R.id.local_video_view_container)).getChildCount());
        assertEquals(1, ((ViewGroup) member.findViewById(R.id.local_video_view_container)).getChildCount());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.btn_screen_record).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.btn_screen_record).getVisibility());
        // Joining alone puts nobody in the member video list.
        assertEquals(0, users(admin));
    }

    @Test
    public void adminMicAndVideoMutesReachTheOthersAndTheButtonsToggle() {
        VideoChatActivity[] m = meeting("mute");
        // The others hear the admin exactly when the mic button shows unmuted, from the start on.
        Map<Integer, Boolean> audioMuted = new HashMap<>();
        // A third engine joins the same channel only to record the latest audio-mute state per
        // uid; a uid it never heard about counts as unmuted through getOrDefault.
        RtcEngine listener = RtcEngine.create(app, "", new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                audioMuted.put(uid, muted);
            }
        });
        listener.joinChannel(null, "mute", null, 0);
        View mic = m[0].findViewById(R.id.mute_audio);
        // Three rounds check the state after zero, one and two clicks (unmuted, muted, unmuted);
        // each round idles the main looper first so the event from the previous click has reached
        // the map.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mic.isSelected(), audioMuted.getOrDefault(ADMIN_UID, false));
            TestSupport.click(mic);
        }
        listener.leaveChannel();

        // The member's local container holds the admin's video, so it hiding shows that the
        // admin's video mute reached the other screen.
        View adminVideo = m[1].findViewById(R.id.local_video_view_container);
        TestSupport.click(m[0].findViewById(R.id.mute_video));
        waitFor(() -> adminVideo.getVisibility() == View.GONE);
        // By the time the member's side has hidden, the admin's own container must be hidden too.
        assertEquals(View.GONE, m[0].findViewById(R.id.local_video_view_container).getVisibility());
        TestSupport.click(m[0].findViewById(R.id.mute_video));
        waitFor(() -> adminVideo.getVisibility() == View.VISIBLE);

        // Each of these buttons flips its selected state on every click, whatever state it starts
        // in.
        for (int id : new int[]{R.id.mute_audio, R.id.mute_speaker}) {
            View button = m[0].findViewById(id);
            boolean before = button.isSelected();
            TestSupport.click(button);
            assertEquals(!before, button.isSelected());
        }
    }

    @Test
    public void agreedRequestOpensMemberVideoUntilTappedAgain() {
        VideoChatActivity[] m = meeting("agree");
        VideoChatActivity admin = m[0];
        VideoChatActivity member = m[1];
        // Agreeing adds the member's video to the admin's list, shows the member's join container
        // and leaves the member's video button selected.
        request(member).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> users(admin) == 1);
        View joinVideo = member.findViewById(R.id.join_container);
        assertEquals(View.VISIBLE, joinVideo.getVisibility());
        assertTrue(member.findViewById(R.id.mute_video).isSelected());
        // The admin keeps the member's video when told it is (still) sent.
        IRtcEngineEventHandler events = ReflectionHelpers.getField(admin, "iRtcEngineEventHandler");
        List<Integer> shown = ReflectionHelpers.getField(admin, "mUidList");
        // An unmute for a uid already shown must neither add a duplicate nor remove it; the list
        // stays at one.
        events.onUserMuteVideo(shown.get(0), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, users(admin));

        // A second tap by the member stops sending, which removes the member from the admin's list
        // and hides the member's own container.
        member.findViewById(R.id.mute_video).performClick();
        waitFor(() -> users(admin) == 0);
        assertEquals(View.GONE, joinVideo.getVisibility());
    }

    @Test
    public void refusedRequestTellsMemberAndOnlyTheAdminCanAgree() {
        VideoChatActivity[] m = meeting("refuse");
        // Refusing tells the member by toast, and neither screen shows the member's video.
        request(m[1]).getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> "您的请求已被拒绝!".equals(TestSupport.latestToast()));
        assertEquals(0, users(m[0]));
        assertEquals(View.GONE, m[1].findViewById(R.id.join_container).getVisibility());

        // A second signalling user who is not the admin sends the agree message to the member's
        // account; the member's screen must ignore it, so only the admin's agreement counts.
        AgoraAPIOnlySignal other = AgoraAPIOnlySignal.getInstance(app, "");
        other.login2("", "李四", "_no_need_token", 0, "", 30, 3);
        other.messageInstantSend("张三", 0, "AGREE_VIDEO", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, m[1].findViewById(R.id.join_container).getVisibility());
        assertEquals(0, users(m[0]));
        other.logout();
    }

    @Test
    public void memberLeavingIsShownToAdminEvenWhenUploadFails() {
        VideoChatActivity[] m = meeting("leave");
        VideoChatActivity admin = m[0];
        request(m[1]).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> users(admin) == 1);

        // From here the server has an outage, so the member's leave upload fails; the admin's
        // screen must still show the departure.
        PartyServer.setOutage(500);
        // Back only asks for confirmation; the screen finishes after the dialog's positive button.
        m[1].onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirmLatestDialog();
        waitFor(m[1]::isFinishing);
        // The admin's message and count are awaited only after the member screen is destroyed, so
        // the departure the admin sees follows the member screen's teardown.
        screens.get(1).pause().stop().destroy();
        waitFor(() -> text(admin, R.id.tv_meeting_msg).equals("张三离开了会议室"));
        waitFor(() -> text(admin, R.id.tv_meeting_num).equals("当前房间人数: 1 人"));
        assertEquals(0, users(admin));
    }

    @Test
    public void adminLeavingUploadsRecordAndEndsMeeting() {
        // Logging in as the admin account makes the exit record carry that account's user id,
        // checked below.
        TestSupport.login("bjsf", "admin", "123456");
        VideoChatActivity[] m = meeting("finish");
        // Earlier uploads are counted so the exit record is read at the next index, however many
        // came before.
        int before = PartyServer.uploads().size();
        m[0].findViewById(R.id.exit_meeting).performClick();
        confirmLatestDialog();
        waitFor(m[0]::isFinishing);
        // The record is already present once the screen is finishing, so it is sent before the
        // screen closes.
        JSONObject record = PartyServer.uploads().get(before);
        assertEquals("1000", record.getString("userId"));
        assertEquals("act-finish", record.getString("activityId"));
        assertEquals("1", record.getString("userType"));
        assertEquals("2", record.getString("meetingStatus"));

        // Destroying the admin screen ends the meeting for the member: its status line changes to
        // ended and the admin's video is hidden.
        screens.get(0).pause().stop().destroy();
        waitFor(() -> text(m[1], R.id.tv_meeting_status).equals("已结束"));
        assertEquals(View.GONE, m[1].findViewById(R.id.local_video_view_container).getVisibility());
    }

    @Test
    public void deniedPermissionsCloseScreen() {
        // Without granted permissions, opening the screen starts a permission request instead of
        // joining.
        VideoChatActivity screen = open("2", "denied");
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The request runs in the utility library's own activity; building it lets the test answer
        // with every requested permission denied.
        UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(trans).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        trans.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(screen.getString(R.string.regain_camera_permission),
                String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        confirmLatestDialog();
        // Confirming the explanation dialog closes the meeting screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recordButtonAsksForCaptureAndNotificationStops() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        VideoChatActivity admin = open("1", "record");
        admin.findViewById(R.id.btn_screen_record).performClick();
        // Clicking record asks for screen capture through a result request with code 103.
        ShadowActivity.IntentForResult capture = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals(103, capture.requestCode);
        // Without a device the capture returns no projection: nothing records.
        shadowOf(admin).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The button keeps its start text because no recording began.
        assertEquals(admin.getString(R.string.start_record), text(admin, R.id.btn_screen_record));

        Notifications notifications = new Notifications(app);
        // The time is in milliseconds: 65000 is 65 s, shown as 01:05.
        notifications.recording(65000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Ongoing, so it cannot be swiped away; its first action is a broadcast of
        // VideoChatActivity.ACTION_STOP, which is how recording is stopped from the notification.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("已录制 01:05", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(shown.actions[0].actionIntent);
        assertTrue(shadowOf(shown.actions[0].actionIntent).isBroadcast());
        assertEquals(VideoChatActivity.ACTION_STOP,
                shadowOf(shown.actions[0].actionIntent).getSavedIntent().getAction());
        // clear() removes the recording notification, leaving none.
        notifications.clear();
        assertEquals(0, shadowOf(manager).size());
    }
}
