package io.agora;

/**
 * Stand-in for the Agora signalling service's callback holder (io.agora.NativeAgoraAPI): the
 * events a signalling client reports. Every method does nothing unless overridden; the stand-in
 * client calls them on the main thread.
 */
public class NativeAgoraAPI {

    public static class CallBack {

        /** Logged in as uid over connection fd. */
        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        /** This client joined the channel. */
        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        /** Another client joined this client's channel. */
        public void onChannelUserJoined(String account, int uid) {
        }

        /** Another client left this client's channel. */
        public void onChannelUserLeaved(String account, int uid) {
        }

        /** The number of clients in the channel (ecode 0 when the query succeeded). */
        public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
        }

        public void onMessageSendSuccess(String messageID) {
        }

        public void onMessageSendError(String messageID, int ecode) {
        }

        /** A point-to-point message from the client logged in as account. */
        public void onMessageInstantReceive(String account, int uid, String msg) {
        }

        public void onError(String name, int ecode, String desc) {
        }
    }
}
