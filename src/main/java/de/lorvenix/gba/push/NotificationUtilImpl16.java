/*
 * Builds and posts one auto-cancelling notification, with the app name as title, the message as
 * text and the given PendingIntent as the tap action.
 */
package de.lorvenix.gba.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;

/**
 * System notification through Notification.Builder (API 16 on); each message gets its own id.
 */
public class NotificationUtilImpl16 implements NotificationUtil {

    @Override
    public void showNotification(GbaApplication app, String message, boolean sound, PendingIntent intent) {
        Notification.Builder builder = new Notification.Builder(app)
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(app.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (sound) {
            // Only the sound default is set; other defaults such as vibration are not requested.
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the millisecond clock cast to int, keeping its low 32 bits, so it may be
        // negative. Two messages in the same millisecond share an id, and the second replaces the
        // first.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
