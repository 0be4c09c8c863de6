package de.lorvenix.gba.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.portal.dto.PushNotification;

import io.paperdb.Paper;

/**
 * Handles an incoming push broadcast for this app: commands go to the event bus, chat messages for
 * the open component go to the event bus, everything else becomes a system notification that opens
 * the splash screen.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GcmBroadcastReceiver.class.getSimpleName(), ">> received push notification");

        GbaApplication appContext = (GbaApplication)context.getApplicationContext();

        // First we have to determine if the notification is for the app.
        String appId = intent.getStringExtra("appId");
        // Comparing from the known app id means a missing "appId" extra simply fails the check
        // instead of throwing.
        if(appContext.getAppId().equals(appId)){
            // THe notification is for us

            // Then we have to ensure the user wanted to receive push notifications
            boolean enabled = Paper.book().read("push_messages_accepted", true);
            if(enabled){
                // The user allowed him to receive push messages.
                String msg = intent.getStringExtra("message");
                String componentId = intent.getStringExtra("componentId");
                String sound = intent.getStringExtra("sound");
                String chatChannelId = intent.getStringExtra("chatChannelId");

                // Only the presence of "command" is checked; its value is ignored and the command
                // text travels in "message".
                if(intent.hasExtra("command")){
                    // push command - no user info
                    PushCommand cmd = new PushCommand();
                    cmd.setCommand(msg);
                    cmd.setComponentId(componentId);
                    appContext.getEventBus().post(cmd);
                } else {
                    // Delivered in-app only when the app is not restarting and the chat's
                    // component is the last one shown; otherwise the user is notified.
                    if (!appContext.isRestart() && chatChannelId != null && componentId != null &&
                            componentId.equals(Paper.book().read("lastComponent"))) {
                        PushNotification notification = new PushNotification();
                        notification.setComponentId(componentId);
                        notification.setChatChannelId(chatChannelId);
                        notification.setMessage(msg);
                        appContext.getEventBus().post(notification);
                    } else {
                        Intent intentStartGba = new Intent(context, SplashScreen.class);
                        if (componentId != null) {
                            intentStartGba.putExtra("componentId", componentId);
                        }
                        if (chatChannelId != null) {
                            // we have to propagate the chat message into the notification-data section of paperdb so that we can select the correct channel.
                            Paper.book("pushNotificationInput").write("chatChannelId", chatChannelId);
                        }
                        intentStartGba.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
                        // each notification replaces the previous extras.
                        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentStartGba, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationUtil nh = new NotificationUtilImpl16();
                        nh.showNotification(appContext, msg, sound!=null , pIntent);
                        // to abort propagating to other receivers we have to set the
                        // result code to RESULT_OK
                        setResultCode(Activity.RESULT_OK);
                    }
                }
            }
        }
    }
}
