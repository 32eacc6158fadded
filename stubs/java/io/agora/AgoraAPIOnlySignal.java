package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Agora signalling service client (io.agora.AgoraAPIOnlySignal), whose real work
 * is done by Agora's servers. This one is an in-process registry: each context gets its own client,
 * and the clients of this process that log in and join the same channel see each other's joins and
 * leaves, count the channel's clients and send each other instant messages by account. Events go
 * to the callback set with callbackSet, posted to the main looper, never inside the call that
 * causes them (so a login made before callbackSet is reported to that callback). Call it on the
 * main thread, as the app does.
 */
public class AgoraAPIOnlySignal {

    /** ecode of onMessageSendError: no client is logged in with that account. */
    private static final int ERR_PEER_OFFLINE = 1;

    private static final Map<Context, AgoraAPIOnlySignal> CLIENTS = new WeakHashMap<>();
    private static final List<AgoraAPIOnlySignal> LOGGED_IN = new ArrayList<>();
    private static final Map<String, List<AgoraAPIOnlySignal>> CHANNELS = new HashMap<>();
    private static int nextUid = 1;
    private static int nextFd = 1;

    private NativeAgoraAPI.CallBack callBack;
    private String account;
    private int uid;
    private String channel;

    private AgoraAPIOnlySignal() {
    }

    /** The client of this context (a new one for a context that has none). */
    public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
        // appId is ignored here, while the real client is set up with it.
        AgoraAPIOnlySignal client = CLIENTS.get(context);
        if (client == null) {
            client = new AgoraAPIOnlySignal();
            CLIENTS.put(context, client);
        }
        return client;
    }

    public void callbackSet(NativeAgoraAPI.CallBack callBack) {
        this.callBack = callBack;
    }

    /** Logs in as account (uid 0: a fresh uid); reports onLoginSuccess. */
    public void login2(String appId, String account, String token, int uid, String deviceID,
                       int retryTimeInS, int retryCount) {
        // Login always succeeds here, and onLoginFailed is never sent. The token, deviceID and
        // retry arguments are ignored.
        this.account = account;
        this.uid = uid != 0 ? uid : nextUid++;
        if (!LOGGED_IN.contains(this)) {
            LOGGED_IN.add(this);
        }
        final int myUid = this.uid;
        final int fd = nextFd++;
        post(this, cb -> cb.onLoginSuccess(myUid, fd));
    }

    /** Joins the channel: onChannelJoined to this client, onChannelUserJoined to the others in it. */
    public void channelJoin(String channelName) {
        leaveChannel();
        channel = channelName;
        List<AgoraAPIOnlySignal> members = CHANNELS.get(channelName);
        if (members == null) {
            members = new ArrayList<>();
            CHANNELS.put(channelName, members);
        }
        final String myAccount = account;
        final int myUid = uid;
        for (AgoraAPIOnlySignal other : members) {
            post(other, cb -> cb.onChannelUserJoined(myAccount, myUid));
        }
        members.add(this);
        post(this, cb -> cb.onChannelJoined(channelName));
    }

    /** Reports the number of clients in the channel. */
    public void channelQueryUserNum(String channelName) {
        List<AgoraAPIOnlySignal> members = CHANNELS.get(channelName);
        final int num = members == null ? 0 : members.size();
        post(this, cb -> cb.onChannelQueryUserNumResult(channelName, 0, num));
    }

    /**
     * Sends msg to the clients logged in as account: they get onMessageInstantReceive with this
     * client's account and uid, and this client onMessageSendSuccess (onMessageSendError when no
     * client is logged in as account).
     */
    public void messageInstantSend(String account, int uid, String msg, String msgID) {
        final String myAccount = this.account;
        final int myUid = this.uid;
        boolean sent = false;
        for (AgoraAPIOnlySignal other : LOGGED_IN) {
            if (other.account.equals(account)) {
                post(other, cb -> cb.onMessageInstantReceive(myAccount, myUid, msg));
                sent = true;
            }
        }
        if (sent) {
            post(this, cb -> cb.onMessageSendSuccess(msgID));
        } else {
            post(this, cb -> cb.onMessageSendError(msgID, ERR_PEER_OFFLINE));
        }
    }

    /** Leaves the channel (the others get onChannelUserLeaved) and logs out (onLogout). */
    public void logout() {
        leaveChannel();
        LOGGED_IN.remove(this);
        post(this, cb -> cb.onLogout(0));
    }

    private void leaveChannel() {
        if (channel == null) {
            return;
        }
        List<AgoraAPIOnlySignal> members = CHANNELS.get(channel);
        members.remove(this);
        if (members.isEmpty()) {
            CHANNELS.remove(channel);
        }
        final String myAccount = account;
        final int myUid = uid;
        for (AgoraAPIOnlySignal other : members) {
            post(other, cb -> cb.onChannelUserLeaved(myAccount, myUid));
        }
        channel = null;
    }

    private interface Event {
        void deliver(NativeAgoraAPI.CallBack cb);
    }

    /** Delivers the event later on the main thread to the client's callback at that time. */
    private static void post(final AgoraAPIOnlySignal to, final Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (to.callBack != null) {
                event.deliver(to.callBack);
            }
        });
    }
}
