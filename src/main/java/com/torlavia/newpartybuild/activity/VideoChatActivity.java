/*
 * Runs a video meeting over an Agora RTC engine, with an Agora signaling client for presence and
 * peer commands. The intent's "flag" picks the role: "1" is the admin, who publishes a camera
 * stream under the fixed adminUID. Any other value is a participant, who renders the admin's
 * stream, starts with the camera off and must ask the admin before publishing. Participants send
 * REQUEST_VIDEO, and the admin answers AGREE_VIDEO or REFUSED_VIDEO. Remote users are tracked in
 * mUidList and mJoinUserViews, which are passed to JoinUserAdapter, and each change calls
 * notifyDataSetChanged. The admin can also record the screen through MediaProjection and
 * ScreenRecorder, and leaving posts a status report before finishing.
 */
package com.torlavia.newpartybuild.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.adapter.JoinUserAdapter;
import com.torlavia.newpartybuild.base.BaseActivity;
import com.torlavia.newpartybuild.base.Constant;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.net.callback.StringDialogCallback;
import com.torlavia.newpartybuild.utils.screenRecoder.AudioEncodeConfig;
import com.torlavia.newpartybuild.utils.screenRecoder.Notifications;
import com.torlavia.newpartybuild.utils.screenRecoder.ScreenRecorder;
import com.torlavia.newpartybuild.utils.screenRecoder.VideoEncodeConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 视频聊天,接入声网
 */
public class VideoChatActivity extends BaseActivity {
    // 申请视频房间人数
    @BindView(R.id.tv_meeting_num)
    TextView meetingNum;
    // 申请视频房间消息内容
    @BindView(R.id.tv_meeting_msg)
    TextView meetingMsg;
    // 视频状态
    @BindView(R.id.tv_meeting_status)
    TextView meetingStatus;
    // 申请视频房间名称
    @BindView(R.id.tv_meeting_title)
    TextView meetingTitle;
    // 加入会议的用户显示列表
    @BindView(R.id.join_users)
    RecyclerView rvUsers;
    /**
     * The admin sees their own camera preview here, while a participant sees the admin's remote
     * stream bound into the same container by initChannel.
     */
    @BindView(R.id.local_video_view_container)
    FrameLayout localVideo;
    /**
     * Holds a participant's own camera preview once the admin agrees; closeVideo empties and hides
     * it again.
     */
    @BindView(R.id.join_container)
    FrameLayout joinVideo;
    // 视频录屏按钮
    @BindView(R.id.btn_screen_record)
    TextView startBtn;
    // 静音按钮
    @BindView(R.id.mute_audio)
    ImageView muteAudio;
    /**
     * For the admin this toggles sending local video; for a participant it either starts the
     * request handshake or turns their own camera back off.
     */
    @BindView(R.id.mute_video)
    ImageView muteVideo;
    // 加入的Adapter对象
    private JoinUserAdapter joinUserAdapter;
    // 加入的uid集合,用于maps的key
    private List<Integer> mUidList;
    // uid 与其视频 SurfaceView 的对应关系
    private HashMap<Integer, SurfaceView> mJoinUserViews;
    // 身份标识 == 1 admin创建视频房间 =2 加入视频房间
    private String flag;
    // 日志标签
    private static String TAG="chat";
    // 会议活动Id
    private String activityId;
    // 频道名称
    private String name;
    // admin 的视频Id
    private int adminUID=123456;

    // 声网引擎
    private RtcEngine rtcEngine;
    /**
     * Created in msgConf and used for login, channel presence, member counts and the peer-to-peer
     * command messages; onDestroy logs it out.
     */
    private AgoraAPIOnlySignal agoraAPIOnlySignal;
    /**
     * Shown while a participant waits for the admin's answer; the send and receive callbacks
     * update or dismiss it.
     */
    private MaterialDialog progressDialog;

    /**
     * MediaProjectionManager 是一个系统服务类，请求屏幕捕获和管理屏幕捕获会话。
     * getSystemService (String name)根据系统服务的名称返回一个句柄
     * MEDIA_PROJECTION_SERVICE媒体投影服务名称
     */
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Non-null exactly while a recording is running, and the record button uses that to choose
     * between stopping and starting.
     */
    private ScreenRecorder mRecorder;
    Notifications mNotifications;
    /**
     * Action that mStopActionReceiver listens for; it is registered only between startRecorder and
     * stopRecorder.
     */
    public static final String ACTION_STOP = "com.torlavia.newpartybuild.action.STOP";


    /**
     * Called on the UI thread once the first frame from a remote uid is decoded. A participant
     * skips the admin's uid because that stream is already bound into localVideo rather than the
     * user list.
     */
    private void setupRemoteVideo(int uid) {
        if(isFinishing()) return;
        if("1".equals(flag)){
            //管理员  对其他用户-显示
            showJoinUser(uid);
        }else{
            if(adminUID !=uid){
                showJoinUser(uid);
            }
        }

    }

    /**
     * Adds the uid at most once, but always creates a fresh SurfaceView that replaces any earlier
     * view stored for the same uid in the map.
     */
    private void showJoinUser(int uid){
        if(!mUidList.contains(uid)){
            mUidList.add(uid);
        }
        SurfaceView surfaceV = RtcEngine.CreateRendererView(this);
        mJoinUserViews.put(uid, surfaceV);
        //刷新RecyclerView
        joinUserAdapter.notifyDataSetChanged();
    }
    private void joinUserLeaved(int uid){
        // Boxing is required, because remove(int) on a List would remove by index rather than drop
        // the uid value.
        mUidList.remove(Integer.valueOf(uid));
        mJoinUserViews.remove(Integer.valueOf(uid));
        //刷新RecyclerView
        joinUserAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the launch extras and builds the shared uid list and view map, which initChannel later
     * hands to JoinUserAdapter by reference, so later add or remove calls are seen by the adapter.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    protected void initView() {
       flag = getIntent().getStringExtra("flag");
       activityId = getIntent().getStringExtra("activityId");
       mUidList = new ArrayList<>();
       mJoinUserViews = new HashMap<>();
       // The same name is used as the on-screen title, the RTC channel and the signaling channel.
       name = getIntent().getStringExtra("ecHANEL");
       meetingTitle.setText(name);
       LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvUsers.setLayoutManager(mLayoutManager);

        // MediaProjectionManager only exists from Lollipop on; below that it stays null and the
        // record button shows a toast instead of using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        mNotifications = new Notifications(getApplicationContext());

    }




    @Override
    protected void initData() {
        // Camera, storage and microphone are requested together, and engine setup starts only from
        // onGranted; a denial ends in a dialog whose button closes the activity.
        PermissionUtils.permission(PermissionConstants.CAMERA,PermissionConstants.STORAGE,PermissionConstants.MICROPHONE
        ).rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(UtilsTransActivity activity, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        // The rationale dialog cannot be dismissed without a choice: the positive
                        // button asks the system again and the negative one abandons the request.
                        new MaterialDialog.Builder(VideoChatActivity.this)
                                .title(R.string.request_permission)
                                .content(R.string.request_camera_permission)
                                .positiveText(R.string.ensure)
                                .negativeText(R.string.cancel)
                                .cancelable(false)
                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (DialogAction.POSITIVE == which) {
                                            shouldRequest.again(true);
                                        } else if (DialogAction.NEGATIVE == which) {
                                            shouldRequest.again(false);
                                        }
                                    }
                                })
                                .show();
                    }
                }
        ).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                initChannel();
            }
            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                // The dialog cannot be cancelled, so the only way out is the positive button,
                // which closes the activity instead of opening a meeting without permissions.
                new MaterialDialog.Builder(VideoChatActivity.this)
                        .content(R.string.regain_camera_permission)
                        .positiveText(R.string.ensure)
                        .cancelable(false)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (DialogAction.POSITIVE == which) {
                                    finish();
                                }
                            }
                        })
                        .show();
            }
        }).request();
        // Runs right after the permission request is issued, not after its result, and shows the
        // record button only to the admin.
        if("1".equals(flag)){
            startBtn.setVisibility(View.VISIBLE);
        }else{
            startBtn.setVisibility(View.GONE);
        }
    }
    /**
     * The admin passes adminUID so every participant can recognise the admin's stream by that uid;
     * participants pass 0.
     */
    private void joinChannel(int uid){
        // 加入以 name 命名的频道，token 与附加信息为空
       rtcEngine.joinChannel(null,name,null,uid);
    }

    /**
     * Creates a renderer view, attaches it to the container and binds it as the local canvas; the
     * view is returned so openVideo can adjust its z-order.
     */
    private SurfaceView setupLocalVideo(ViewGroup frameContainer,int uid) {
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        // Add the specified view object as part of the UI.
        frameContainer.addView(surface);
        // RENDER_MODE_HIDDEN: If the aspect ratio of the video size and the video view size are not the same, the media stream is scaled uniformly until the video view size is filled. Some parts of the video may be cropped.
        rtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        return surface;
    }
    /**
     * Non-cancelable confirm dialog, so the admin must answer a video request with one of the two
     * buttons.
     */
    private void showDialog(String msg,MaterialDialog.SingleButtonCallback okCallback,MaterialDialog.SingleButtonCallback cancelCallback){
        new MaterialDialog.Builder(this)
                .content(msg)
                .positiveText(R.string.ensure)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .onPositive(okCallback)
                .onNegative(cancelCallback)
                .show();

    }
    /**
     * Indeterminate progress dialog that cannot be cancelled; each call replaces the stored
     * reference, and dismissProgressDialog only closes the latest one.
     */
    private void showProgress(){
        progressDialog= new MaterialDialog.Builder(this)
                .content("请稍后")
                .cancelable(false)
                .progress(true, 5, true)
                .show();
    }
    /**
     * Safe to call when no dialog was ever shown or it is already closed.
     */
    private void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Binds a given remote uid to a container; participants use it to show the admin's stream in
     * localVideo before anyone has joined.
     */
    private void setupRemoteVideo(ViewGroup frameContainer,int uid) {
        SurfaceView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
        frameContainer.addView(surfaceView);
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        surfaceView.setTag(uid);
    }

    /**
     * Each callback that touches views switches to the UI thread with runOnUiThread before doing
     * so.
     */
    private IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            LogUtils.iTag(TAG,"onJoinChannelSuccess   "+channel +"  "+uid);
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            LogUtils.iTag(TAG,"onFirstRemoteVideoDecoded   "+uid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            LogUtils.iTag(TAG,"onUserOffline   "+uid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft(uid);
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            LogUtils.iTag(TAG,"onUserMuteVideo   "+uid);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if("1".equals(flag)){
                         if(muted) onRemoteUserLeft(uid);
                    }else{
                        if(adminUID ==uid){
                            localVideo.setVisibility(muted?View.GONE:View.VISIBLE);
                        }else if(muted){
                            joinUserLeaved(uid);
                        }
                    }
                }
            });
        }
    };

    /**
     * Must run after RtcEngine.create and before the local canvas is set up and the channel is
     * joined. The role passed in is broadcaster for the admin and audience for everyone else, and
     * the log file path is under external storage, which the storage permission covers.
     */
    private void doConfigEngine(int cRole) {
        // CHANNEL_PROFILE_COMMUNICATION(0): 通信模式
        rtcEngine.setChannelProfile(0);
        //开启视频模块
        rtcEngine.enableVideo();
        //将日志文件设置在 SD 卡 上
        rtcEngine.setLogFile(Environment.getExternalStorageDirectory() + File.separator + getPackageName() + "/log/agora-rtc.log");
        //开启大小流切换
        rtcEngine.enableDualStreamMode(true);
        //设置视频配置
        rtcEngine.setVideoProfile(50, false);
        //角色切换
        rtcEngine.setClientRole(cRole);
    }

    /**
     * The app id comes from a string resource unless SharedPreferences holds a non-empty "AGO_ID",
     * which then takes its place. Signaling login is started before the RTC engine is created.
     */
    private void initChannel(){
      // 开发者需要自行指定 appId
        String appId =getString(R.string.private_app_id);
        String appKey = SPUtils.getInstance().getString("AGO_ID");
        if(!TextUtils.isEmpty(appKey)) appId =appKey;
        try {
            //初始化消息传递
            msgConf(appId);
            // Create RtcEngine instance.
            rtcEngine = RtcEngine.create(this, appId, iRtcEngineEventHandler);
            // Flips the audio button once and then applies its resulting selected state to the
            // stream, so the button and the microphone start out agreeing.
            muteStatus(muteAudio);
            // 打开/关闭 本地音频采集并发送的状态
            rtcEngine.muteLocalAudioStream(muteAudio.isSelected());
            // 1 是主持人  分出来不同角色
            int cRole = Integer.parseInt(flag) == 1?Constants.CLIENT_ROLE_BROADCASTER:Constants.CLIENT_ROLE_AUDIENCE;
            //视频模块配置
            doConfigEngine(cRole);
            //创建房间界面本地视频,管理员  角色 1
            if("1".equals(flag)){
                // The admin publishes under the fixed adminUID, which participants compare against
                // in their callbacks.
                setupLocalVideo(localVideo,adminUID);
                //开启本地预览
                rtcEngine.startPreview();
                // 加入房间
                joinChannel(adminUID);
            }else{
                //加入视频房间界面
                setupRemoteVideo(localVideo,adminUID);
                // 默认情况下，禁用摄像头（关闭本地视频采集和渲染 关闭摄像头） 角色 2
                rtcEngine.enableLocalVideo(false);
                //uid为0 ，服务器自动生成
                joinChannel(0);
            }
            // The adapter is built once and gets the same list and map that showJoinUser and
            // joinUserLeaved change, plus the engine.
            if(joinUserAdapter ==null) joinUserAdapter= new JoinUserAdapter(R.layout.item_remote_video,mUidList,mJoinUserViews,rtcEngine);
            rvUsers.setAdapter(joinUserAdapter);

        } catch (Exception e) {
            // Any setup failure is only printed, and the activity stays open.
            e.printStackTrace();
		}
   }

    /**
     * The callback object is built first, then the instance is obtained, login is started and the
     * callback is attached. The presence flow is: onLoginSuccess joins the channel,
     * onChannelJoined queries the member count, and each join or leave queries it again.
     */
    private void msgConf(String appId){
        NativeAgoraAPI.CallBack callBack =new NativeAgoraAPI.CallBack(){
            @Override
            public void onLoginSuccess(int uid, int fd) {
                LogUtils.i("onLoginSuccess>>>>>>  "+uid);
                //Joins a channel.
                agoraAPIOnlySignal.channelJoin(name);
            }

            @Override
            public void onLoginFailed(int ecode) {
                LogUtils.i("onLoginFailed>>>>>>  "+ecode);
            }
            @Override
            public void onChannelJoined(String channelID) {
                super.onChannelJoined(channelID);
                LogUtils.i("onChannelJoined>>>>>>  "+channelID);
                //加入频道之后,获取当前频道的用户数,
                agoraAPIOnlySignal.channelQueryUserNum(name);

            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                super.onChannelJoinFailed(channelID, ecode);
                LogUtils.i("onChannelJoinFailed>>>>>>  "+channelID);
            }

            // Re-queries the head count and shows "<name> entered" for two seconds; isFinishing
            // checks stop late posts from touching a closing screen.
            @Override
            public void onChannelUserJoined(String account, int uid) {
                super.onChannelUserJoined(account, uid);
                LogUtils.i("onChannelUserJoined>>>>>>  "+account+"  >> "+uid);
                agoraAPIOnlySignal.channelQueryUserNum(name);
                //提示 有用户进入了会议室
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) return;
                        meetingMsg.setText(getUserNameFromAcount(account)+"进入了会议室");
                        meetingMsg.setVisibility(View.VISIBLE);
                        meetingMsg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing()) return;
                                if(meetingMsg!=null){
                                    meetingMsg.setVisibility(View.GONE);
                                }
                            }
                        },2000);

                    }
                });
            }

            // The count arrives asynchronously and is written to the header only while the
            // activity is alive.
            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
                super.onChannelQueryUserNumResult(channelID, ecode, num);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) return;
                       if(meetingNum!=null) meetingNum.setText("当前房间人数: "+num+" 人");
                    }
                });
            }
            // Mirrors the join handler with a "left" message and a fresh count query.
            @Override
            public void onChannelUserLeaved(String account, int uid) {
                super.onChannelUserLeaved(account, uid);
                agoraAPIOnlySignal.channelQueryUserNum(name);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) return;
                        meetingMsg.setText(getUserNameFromAcount(account)+"离开了会议室");
                        meetingMsg.setVisibility(View.VISIBLE);
                        meetingMsg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing()) return;
                                if(meetingMsg!=null){
                                    meetingMsg.setVisibility(View.GONE);
                                }
                            }
                        },2000);
                    }
                });
            }
            @Override
            public void onLogout(int ecode) {
                LogUtils.i("onLogout>>>>>>  "+ecode);
            }
            // Only while the progress dialog is up: a participant's dialog switches to the
            // waiting-for-admin text, and the admin's send is only logged.
            @Override
            public void onMessageSendSuccess(String messageID) {
                super.onMessageSendSuccess(messageID);
                LogUtils.i("onMessageSendSuccess >>>>>>>>>>>>>>"+messageID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) return;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            switch (flag){
                                case "1":
                                    //admin 回复消息成功
                                    LogUtils.i("管理员回复消息成功 >>>>>>>>>>>>>>"+messageID);
                                    break;
                                default:
                                    progressDialog.setContent("正在等待管理员同意...");
                                    break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onMessageSendError(final String messageID, final int ecode) {
                super.onMessageSendError(messageID, ecode);
                LogUtils.i("onMessageSendError >>>>>>>>>>>>>>"+messageID+"  >> "+ecode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) return;
                        ToastUtils.showLong("消息发送失败，请重试!");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }


            // Commands are dispatched by exact message text. REQUEST_VIDEO opens the approval
            // dialog, and AGREE_VIDEO and REFUSED_VIDEO are accepted only when the sender's
            // account equals String.valueOf(adminUID), which is the account the admin logs in
            // with.
            @Override
            public void onMessageInstantReceive(final String account, final int uid, final String msg) {
                super.onMessageInstantReceive(account, uid, msg);
                LogUtils.i("onMessageInstantReceive >>>>>>>>>>>>>>"+account+"  >> "+msg+"   >> "+uid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) return;
                        switch (msg){
                            case "REQUEST_VIDEO":
                                admin_for_request_video(account,uid);
                                break;
                            case "AGREE_VIDEO":
                                // 只接受管理员的答复
                                if(!String.valueOf(adminUID).equals(account)) break;
                                dismissProgressDialog();
                                openVideo();
                                break;
                            case "REFUSED_VIDEO":
                                if(!String.valueOf(adminUID).equals(account)) break;
                                dismissProgressDialog();
                                ToastUtils.showLong("您的请求已被拒绝!");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onError(final String name, final int ecode, final String desc) {
                LogUtils.i("onError>>>>>>  "+name+" s1:"+desc);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) return;
                        ToastUtils.showLong("Error:"+ecode+"  "+name+"  "+desc);
                    }
                });

            }

        };
        // Get the Agora API Only Signal instance to support a channel message.
        agoraAPIOnlySignal = AgoraAPIOnlySignal.getInstance(this, appId);
        String userCode = SPUtils.getInstance().getString("USER_CODE");
        String userName = SPUtils.getInstance().getString("USER_NAME");
        String accountK = userCode + "##" + userName;
        LogUtils.i("login2>>>>>>  "+accountK);
        //admin 的 account 为其uid 123456，其他用户为用户名
        String account = "1".equals(flag)?adminUID+"":userName;
        //使用 agoraAPIOnlySignal实例进行登录
        agoraAPIOnlySignal.login2(appId,account,"_no_need_token",0,"",30,3);

        // The callback is attached after login2 is called, and every reaction to login, presence
        // and messages runs through it.
        agoraAPIOnlySignal.callbackSet(callBack);

    }
    //从声网的account字段中获取用户名
    private String getUserNameFromAcount(String account){
        String userName="";
        try {
            String[] arr =account.split("##");
            userName = arr.length>1?arr[1]:arr[0];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  userName;
    }
    // admin 接收到其他用户是否加入会议室消息 回馈消息和请求信息 即点对点的消息
    private void  admin_for_request_video(final String account,int uid){
        showDialog(getUserNameFromAcount(account)+"正在申请加入视频会议",
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        //admin  同意
                        sendMsg(account,"AGREE_VIDEO");
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        //admin 不同意
                        sendMsg(account,"REFUSED_VIDEO");
                    }
                });
    }

    /**
     * 离开视频房间
     */
    private void onRemoteUserLeft(int uid) {
        if("1".equals(flag)){
            //只要有人离开 直接刷新
            joinUserLeaved(uid);

        }else{
            //admin离开 视频会议结束
            if(uid ==adminUID){
                localVideo.setVisibility(View.GONE);
                meetingStatus.setText(R.string.finished);
            }else{
                joinUserLeaved(uid);
            }
        }
    }

    /**
     * Remembers the participant's video button, so openVideo can flip its state later when the
     * admin's agreement arrives asynchronously.
     */
    private ImageView iv;
    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.exit_meeting,R.id.mute_video,R.id.switch_camera,R.id.mute_audio,R.id.mute_speaker,R.id.btn_screen_record})
    public void click(View v){
        switch (v.getId()){
            // 退出会议室
            case R.id.exit_meeting:
                showLeave();
                break;
            case R.id.switch_camera:
                if(rtcEngine ==null) return;
                rtcEngine.switchCamera();
                break;
            case R.id.mute_video:
                ImageView iv = (ImageView) v;
                if(rtcEngine ==null) return;
                // The admin flips the button first, so isSelected already holds the new state when
                // it is applied to the stream and to the preview's visibility.
                if("1".equals(flag)){
                    muteStatus(iv);
                    rtcEngine.muteLocalVideoStream(v.isSelected());
                    localVideo.setVisibility(v.isSelected()?View.GONE:View.VISIBLE);
                }else if("2".equals(flag)){
                    //停止视频发送  申请加入会议室图标呼应 isSelected
                    changeRequestVidoeIcon(iv);
                    //说明停止视频 发送
                    if(iv.isSelected()){
                        closeVideo();
                        muteStatus(iv);
                        return;
                    }
                    // Otherwise a request goes to the admin's account and a wait dialog opens. The
                    // button stays unselected until openVideo flips it, so a refusal leaves it as
                    // it was.
                    sendMsg(adminUID+"","REQUEST_VIDEO");
                    showProgress();
                }
                break;
            // 开启/关闭 本地音频采集并发送   =true 关闭
            case R.id.mute_audio:
                muteStatus((ImageView)v);
                if(rtcEngine ==null) return;
                // A selected audio button means muted.
                rtcEngine.muteLocalAudioStream(v.isSelected());
                break;
            case R.id.mute_speaker:
                muteStatus((ImageView)v);
                if(rtcEngine ==null) return;
                // Here the sense is reversed: a selected speaker button means the speakerphone is
                // on.
                rtcEngine.setEnableSpeakerphone(v.isSelected());
                break;
            case R.id.btn_screen_record:
                //录屏中则停止，否则申请开始录屏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // An existing recorder means a recording is running, so this press stops it.
                    // Otherwise the system screen-capture consent is launched, and its answer
                    // returns with request code 103 in onActivityResult.
                    if (mRecorder != null) {
                        //停止录屏
                        stopRecorder();
                    } else {
                        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
                        startActivityForResult(captureIntent, 103);
                    }
                }else{
                    ToastUtils.showShort(R.string.unused_record);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Only stores the button; openVideo reads it later.
     */
    private void changeRequestVidoeIcon(ImageView iv){
        this.iv = iv;
    }
    //用户仅开启麦克风
    private void closeVideo(){
        // Clears the preview, stops camera capture and sending, hides the container and drops back
        // to audience, which reverses openVideo.
        joinVideo.removeAllViews();
        rtcEngine.enableLocalVideo(false);
        rtcEngine.muteLocalVideoStream(true);
        if(joinVideo.getVisibility() !=View.GONE) joinVideo.setVisibility(View.GONE);
        //停止视频发送
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
    }

    // 管理员已回复/该用户允许视频开启
    private void openVideo(){
        // Flips the stored button to selected so the next press takes the close-video path.
        if(iv!=null)muteStatus(iv);
        rtcEngine.enableLocalVideo(true);
        rtcEngine.muteLocalVideoStream(false);
        if(joinVideo.getVisibility() ==View.GONE) joinVideo.setVisibility(View.VISIBLE);
        //发送视频
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        // Uid 0 binds the local canvas. Both z-order calls make this SurfaceView draw above the
        // other video surfaces on screen.
        SurfaceView local = setupLocalVideo(joinVideo,0);
        local.setZOrderOnTop(true);
        local.setZOrderMediaOverlay(true);
    }
    /**
     * An empty command is logged and dropped; anything else goes as an instant peer message to the
     * given account.
     */
    private void sendMsg(String acount,String command){
        if(TextUtils.isEmpty(command)){
            LogUtils.i("sendMsg is null");
            return;
        }
        agoraAPIOnlySignal.messageInstantSend(acount, 0, command, "");

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the screen-capture request with RESULT_OK starts a recording, and any other result
        // is ignored.
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                MediaProjection mediaProjection = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
                }
                if (mediaProjection == null) {
                    return;
                }
               VideoEncodeConfig video = createVideoConfig();
               AudioEncodeConfig audio = createAudioConfig();
               // Recordings go into a subfolder of Constant.BASE_PATH; if it cannot be created,
               // the projection is stopped and nothing is recorded.
               File file = new File(Constant.BASE_PATH,"会议录屏");
               if(!file.exists()){
                   boolean mkdirs = file.mkdirs();
                   if(!mkdirs){
                       mediaProjection.stop();
                       cancelRecorder();
                       return;
                   }
               }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                // The name is a yyyyMMdd-HHmmss timestamp followed by the size, so a 1080 by 2340
                // screen produces a name ending in "-1080x2340.mp4".
                mRecorder = newRecorder(mediaProjection,video,audio,new File(file, formatter.format(new Date()) + "-" + video.width+"x"+video.height+".mp4"));
                startRecorder();
            }
        }
    }
    /**
     * Records at full screen size, 25 frames per second, with a key frame every second and
     * 10,000,000 bits per second, which is about 1.25 MB of video per second.
     */
    private VideoEncodeConfig createVideoConfig() {
        final String codec = "OMX.google.h264.encoder";   // 手机设备支持哪一种编解码器，可以搜索到具体的信息
        final String mime = MediaFormat.MIMETYPE_VIDEO_AVC;  // h.264 advanced profile
        final int width = ScreenUtils.getScreenWidth();//video size 获取当前手机宽
        final int height = ScreenUtils.getScreenHeight(); //屏幕高度
        final int frameRate = 25; // frame per second 帧数
        final int iFrameInterval = 1; // 关键帧时间间隔, 1 seconds
        final int bitrate = 10000000; // 比特率  视频大小
        return new VideoEncodeConfig(width, height, bitrate,
                frameRate, iFrameInterval, codec, mime, null);
    }

    /**
     * AAC audio at 80 kbps, 44100 Hz, one channel.
     */
    private AudioEncodeConfig createAudioConfig() {
        final String codec = "OMX.google.aac.encoder";     //编解码器
        final String mime = "audio/mp4a-latm";              //audio format   音频的相关采样
        final int bitrate = 80 * 1000;                      //比特率
        final int sampleRate = 44100;                       //音频采样率
        final int channelCount = 1;                         //通道数
        final int profile = 1;                              //配置
        return new AudioEncodeConfig(codec, mime, bitrate, sampleRate, channelCount, profile);
    }
    /**
     * Wraps the encoder settings and projection in a ScreenRecorder and attaches callbacks that
     * drive the notification and handle the finished file.
     */
    private ScreenRecorder newRecorder(MediaProjection mediaProjection, VideoEncodeConfig video,
                                       AudioEncodeConfig audio, File output) {
        final int format = 1; // 屏幕录制的文件格式
        // 录制屏幕线程
        ScreenRecorder r = new ScreenRecorder(video, audio, format, mediaProjection, output.getAbsolutePath());
        r.setCallback(new ScreenRecorder.Callback() {
            long startTime = 0;

            @Override
            public void onStop(Throwable error) {
                // runOnUiThread到主UI线程中执行
                runOnUiThread(() -> stopRecorder());
                // On error the partial file is deleted; on success a media-scanner broadcast makes
                // the new video visible to gallery apps.
                if (error != null) {
                    ToastUtils.showShort("Recorder error ! See logcat for more details");
                   error.printStackTrace();
                    output.delete();
                } else {
                    //更新媒体库，防止媒体库游游标没有新录制的视频
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setData(Uri.fromFile(output));
                    sendBroadcast(intent);
                }

            }

            @Override
            public void onStart() {
                mNotifications.recording(0);
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                // The first timestamp seen becomes the start point. Elapsed time is the
                // microsecond difference divided by 1000: a start of 5,000,000 and a current value
                // of 7,500,000 give 2500.
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                long time = (presentationTimeUs - startTime) / 1000;
                mNotifications.recording(time);
            }
        });
        return r;
    }

    /**
     * Starts the recorder, switches the button to its stop label and registers the stop receiver;
     * stopRecorder undoes all three.
     */
    private void startRecorder() {
        if (mRecorder == null) return;
        mRecorder.start();
        startBtn.setText(R.string.stop_record);
        startBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        registerReceiver(mStopActionReceiver, new IntentFilter(ACTION_STOP));
    }
    /**
     * Can be called more than once: it clears the notification, quits any recorder, nulls the
     * reference and restores the button, and the unregister failure is swallowed.
     */
    final void stopRecorder() {
        //清除录屏通知
        mNotifications.clear();
        if (mRecorder != null) {
            mRecorder.quit();
        }
        mRecorder = null;
        startBtn.setText(R.string.start_record);
        startBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        try {
            //接收器未注册时会抛出异常，忽略即可
            unregisterReceiver(mStopActionReceiver);
        } catch (Exception e) {
            //ignored
        }
    }

    //取消录屏
    private void cancelRecorder() {
        // Returns at once when no recording exists, and otherwise toasts and stops it.
        if (mRecorder == null) return;
        Toast.makeText(this, "Permission denied! Screen recorder is cancel", Toast.LENGTH_SHORT).show();
        stopRecorder();
    }

    /**
     * Takes the saved path from the current recorder, stops recording on ACTION_STOP, then tries
     * to open the file in a video player.
     */
    private BroadcastReceiver mStopActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            File file = new File(mRecorder.getSavedPath());
            if (ACTION_STOP.equals(intent.getAction())) {
                stopRecorder();
            }
            Toast.makeText(context, "Recorder stopped!\n Saved file " + file, Toast.LENGTH_LONG).show();
            StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
            try {
                // disable detecting FileUriExposure on public file
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                viewResult(file);
            } finally {
                StrictMode.setVmPolicy(vmPolicy);
            }
        }
        // Opens the recording in any app that handles video/mp4. NEW_TASK is added because the
        // start may come from the receiver's context, and having no handler is ignored.
        private void viewResult(File file) {
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.setDataAndType(Uri.fromFile(file), "video/mp4");
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(view);
            } catch (ActivityNotFoundException e) {
                // no activity can open this video   没有任何活动可以打开此视频
            }
        }
    };
    /**
     * The selected state doubles as the toggle value; selected buttons are tinted with
     * colorPrimary, and unselected ones have the tint cleared.
     */
    private void muteStatus(ImageView button){
        if (button.isSelected()){
            button.setSelected(false);
            button.clearColorFilter();
        }else{
            button.setSelected(true);
            button.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
    }
    @Override
    protected void onDestroy() {
        // 录屏中退出时停止录屏，释放录屏线程、屏幕捕获和停止广播接收器
        if (mRecorder != null) {
            // Detaches the callbacks set in newRecorder before stopping, so they cannot post UI
            // work into a destroyed activity.
            mRecorder.setCallback(null);
            stopRecorder();
        }
        super.onDestroy();
        // Leaves the channel before the static destroy releases the engine; the field is then
        // nulled, so click handlers that check for null stop using it.
        leaveChannel();
        RtcEngine.destroy();
        rtcEngine = null;
        if (agoraAPIOnlySignal != null) agoraAPIOnlySignal.logout();
    }
    private void leaveChannel() {
        if(rtcEngine!=null) rtcEngine.leaveChannel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted and returns false without calling super, so the activity stays open
        // until the leave dialog is confirmed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLeave();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming does not close the screen right away; uploadInfo finishes the activity once the
     * server replies.
     */
    private void showLeave(){
        new MaterialDialog.Builder(this)
                .title(R.string.exit_meeting)
                .positiveText(R.string.ensure)
                .negativeText(R.string.cancel)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (DialogAction.POSITIVE == which) {
                            uploadInfo();
                        }

                    }
                })
                .show();

    }
    /**
     * Reports the user, the activity and the role, and an admin also sends meetingStatus "2". The
     * JSON travels as the form parameter "jsonStr" with the stored session header.
     */
    private void uploadInfo() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", SPUtils.getInstance().getString("USER_ID"));
        jsonObject.put("activityId", activityId);
        jsonObject.put("userType", flag);
        if("1".equals(flag))  jsonObject.put("meetingStatus", "2");
        OkGo.<String>post(NetUrl.UPLOAD_INFO)
                .tag(this)
                .headers("djSessionId", SPUtils.getInstance().getString("djSessionId"))
                .params("jsonStr", jsonObject.toJSONString())
                .execute(new StringDialogCallback(this) {

                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObj = JSONObject.parseObject(response.body());
                        // Any status other than 1000 shows the server's message, but the activity
                        // finishes either way, and also on a network error.
                        if (1000 != jsonObj.getInteger("status"))
                            ToastUtils.showShort(jsonObj.getString("message"));
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        finish();
                    }
                });
    }

    /**
     * Layout whose views are bound by the BindView fields above.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_chat;
    }
}
