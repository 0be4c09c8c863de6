/*
 * Builds a PushNotification from the typed text and the screen's componentRef, and posts it inside
 * a LoadComponentEvent for PushNotification. The loader's reply comes back on the bus as a
 * PushNotification and reaches onEventMainThread, where the sending flag filters out unrelated
 * ones. While a send is pending the global progress view is shown. The reply hides it again and
 * writes either success or the exception message into the status text.
 */
package de.lorvenix.gba.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.PushNotification;

/**
 * Admin screen: sends a push message to the app's devices through PushNotificationComponentLoader.
 */
public class PushNotificationFragment extends GbaFragment {

    private EditText message;
    private TextView status;
    // Chat messages arrive as PushNotification too; only the answer to our own send counts.
    private boolean sending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        message = (EditText) view.findViewById(R.id.push_message);
        status = (TextView) view.findViewById(R.id.push_status);
        view.findViewById(R.id.push_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Uses the views found in onViewCreated, so it runs only from the button wired there.
     */
    private void send() {
        PushNotification notification = new PushNotification();
        notification.setMessage(message.getText().toString());
        notification.setComponentId(componentRef);
        LoadComponentEvent evt = new LoadComponentEvent(PushNotification.class, componentRef);
        evt.args.add(notification);
        // Marks a send as pending so that onEventMainThread accepts the next PushNotification. A
        // second tap before the reply simply sets the flag again.
        sending = true;
        status.setText("");
        application.showGlobalProgress(true);
        application.getEventBus().post(evt);
    }

    public void onEventMainThread(PushNotification result) {
        // isAdded covers a reply that arrives after the fragment has left its activity, when
        // getString and the views can no longer be used.
        if (!sending || !isAdded()) {
            return;
        }
        sending = false;
        application.showGlobalProgress(false);
        // A null exception field marks success; anything else reports failure with its message.
        if (result.exception == null) {
            status.setText(R.string.push_send_success);
            message.setText("");
        } else {
            status.setText(getString(R.string.push_send_failed) + " " + result.exception.getMessage());
        }
    }
}
