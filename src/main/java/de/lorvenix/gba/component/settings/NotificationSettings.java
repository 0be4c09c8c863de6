/*
 * Settings screen with one Switch bound to the boolean "push_messages_accepted" in the default
 * Paper book. The stored value is shown when the view is created, and every toggle writes the new
 * state straight back, with no separate save step.
 */
package de.lorvenix.gba.component.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;

import io.paperdb.Paper;

/**
 * Switch for receiving push messages; GcmBroadcastReceiver reads the same Paper key.
 */
public class NotificationSettings extends GbaFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Switch notificationSwitch = (Switch) view.findViewById(R.id.notification_switch);
        // Defaults to true, so push messages count as accepted until the user turns the switch
        // off.
        boolean accepted = Paper.book().read("push_messages_accepted", true);
        notificationSwitch.setChecked(accepted);
        // The listener is attached after setChecked, so showing the stored value does not trigger
        // a write.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Paper.book().write("push_messages_accepted", isChecked);
            }
        });
    }
}
