/*
 * Contract for showing a message as a system notification, with optional sound.
 */
package de.lorvenix.gba.push;

import android.app.PendingIntent;

import de.lorvenix.gba.GbaApplication;

public interface NotificationUtil {

    void showNotification(GbaApplication app, String message, boolean sound, PendingIntent intent);
}
