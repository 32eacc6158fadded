/*
 * Keeps a single notification, under a fixed id, in step with a screen recording. The constructor
 * registers a low-importance channel on Android 8 and later. Each recording call rebuilds and
 * reposts the notification, replacing the previous one, and clear removes it. The stop action's
 * broadcast is limited to this app's package.
 */
package com.torlavia.newpartybuild.utils.screenRecoder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.activity.VideoChatActivity;

import java.util.Locale;

/**
 * The ongoing notification shown while the screen is recorded: the elapsed time and a stop action
 * that broadcasts VideoChatActivity.ACTION_STOP.
 */
public class Notifications {

    /**
     * The fixed id lets each notify replace the same notification and lets cancel find it.
     */
    private static final int ID = 0x1fff;
    private static final String CHANNEL_ID = "screen_recording";

    private final Context context;
    private final NotificationManager manager;

    public Notifications(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8, and a notification posted there needs
        // its channel to exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "会议录屏",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Shows (or updates) the notification with the time recorded so far. */
    public void recording(long timeMs) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from Android 6. Android 12 and later require a mutability flag on
        // every PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent stop = new Intent(VideoChatActivity.ACTION_STOP).setPackage(context.getPackageName());
        // The same request code and intent with FLAG_UPDATE_CURRENT reuse one PendingIntent across
        // the repeated updates.
        PendingIntent stopIntent = PendingIntent.getBroadcast(context, 1, stop, flags);
        long seconds = timeMs / 1000;
        // Example: 125000 ms gives 125 s, shown as "02:05". Minutes do not roll over into hours,
        // so 3725 s shows as "62:05".
        String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("正在录屏")
                .setContentText("已录制 " + time)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(0, "停止", stopIntent);
        // Because of setOnlyAlertOnce, reposting under the same id updates the text silently after
        // the first alert.
        manager.notify(ID, builder.build());
    }

    /** Removes the notification. */
    public void clear() {
        manager.cancel(ID);
    }
}
