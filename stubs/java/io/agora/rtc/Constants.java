package io.agora.rtc;

/**
 * Stand-in for the Agora RTC service's constants (io.agora.rtc.Constants): the client roles the app
 * sets.
 */
public class Constants {

    /** Sends its audio and video to the channel. */
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    /** Only receives. */
    public static final int CLIENT_ROLE_AUDIENCE = 2;
}
