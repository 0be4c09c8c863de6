package de.lorvenix.gba;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import de.greenrobot.event.EventBusException;

/**
 * Base of the component screens: knows the application and its componentRef, receives its
 * onEvent* methods while alive and announces itself to the activity on resume.
 */
public class GbaFragment extends Fragment implements IGbaFragment {
    protected GbaApplication application;
    protected String componentRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity() is set here.
        application = (GbaApplication) getActivity().getApplicationContext();
        if (getArguments() != null) {
            componentRef = getArguments().getString("componentRef");
        }
        try {
            application.getEventBus().register(this);
        } catch (EventBusException e) {
            // a screen without onEvent methods listens to nothing
        }
    }

    @Override
    public void onDestroy() {
        application.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts the fragment itself, so subscribers to its class learn on every resume which
        // screen is showing.
        application.getEventBus().post(this);
    }

    @Override
    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
