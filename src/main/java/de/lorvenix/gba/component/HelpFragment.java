/*
 * Shows a help screen with the app version, the device PIN and an admin-mode marker, and offers a
 * support email and an admin sign-in. On activity creation it asks the event bus for the
 * DeviceInfo, and the answer arrives in onEventMainThread(DeviceInfo), which stores it for the
 * email button and fills the PIN and admin views. The admin dialog copies the typed credentials
 * into the user and pass fields. AdminLoginAsyncTask then checks them in the background and, on
 * success, publishes them as a credentials change or turns on the app switch.
 */
package de.lorvenix.gba.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.gba.Build;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.loaders.DeviceInfoLoader;
import de.lorvenix.gba.event.AppSwitchEnabledEvent;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.UserCredentialsChangedEvent;
import de.lorvenix.portal.dto.DeviceInfo;

public class HelpFragment extends GbaFragment {

    private MenuItem adminLoginMenuItem;
    private DeviceInfo deviceInfo;
    private String user;
    private String pass;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);

        // Loading is asynchronous and the result comes back through onEventMainThread(DeviceInfo),
        // so deviceInfo stays null until then.
        application.getEventBus().post(new LoadComponentEvent(DeviceInfo.class));
        TextView rev = (TextView) getView().findViewById(R.id.helpcomponent_revision);
        // The version line is the localized label, the app version and the build info, joined by
        // single spaces.
        rev.setText(getString(R.string.helpfragment_app_version) + " " + application.getAppVersion() + " " + Build.getBuildInfo());

        FloatingActionButton emailButton = (FloatingActionButton) getView().findViewById(R.id.helpcomponet_email_button);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deviceInfo is only set once the DeviceInfo event has arrived; until then a tap
                // does nothing.
                if (deviceInfo == null) {
                    return;
                }
                // The subject packs the app name, the PIN and the device id between asterisk
                // separators, and the mail body is left empty.
                throwEmailIntent(getString(R.string.helpfragment_app_problem_message) + " * App: " + application.getAppName() + " * PIN: " + deviceInfo.getPin() + " * " + deviceInfo.getDeviceId() + " *");
            }
        });

        // Reveals the app-switch label if the application already has the switch enabled; it is
        // called again after a successful admin login.
        showAppSwitch();

        FloatingActionButton loginButton = (FloatingActionButton) getView().findViewById(R.id.helpcomponet_admin_switch);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminLogin();
            }
        });
    }

    public void onEventMainThread(DeviceInfo info) {
        // The event can arrive after the fragment is detached. The isAdded check protects
        // getView(), and it also means a late event is dropped without storing deviceInfo.
        if (isAdded()) {
            this.deviceInfo = info;
            TextView adminView = (TextView) getView().findViewById(R.id.helpcomponent_admin_mode);
            // The admin marker is shown or removed entirely; GONE means it takes no layout space.
            if (deviceInfo.isAdminDevice()) {
                adminView.setVisibility(View.VISIBLE);
            } else {
                adminView.setVisibility(View.GONE);
            }

            TextView pin = (TextView) getView().findViewById(R.id.helpcomponent_pin);
            pin.setText(deviceInfo.getPin());
        }
    }

    private void adminLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.adminsignindialog, null);

        builder.setView(dialogView);
        builder.setPositiveButton(getText(R.string.admin_sign_in_dialog_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EditText pass = (EditText) dialogView.findViewById(R.id.admin_sign_in_dialog_password);
                EditText user = (EditText) dialogView.findViewById(R.id.admin_sign_in_dialog_username);
                // Credentials are kept in fields rather than passed to the task so onPostExecute
                // can publish them on success; they are reset to null on failure.
                HelpFragment.this.user = user.getText().toString();
                HelpFragment.this.pass = pass.getText().toString();
                new AdminLoginAsyncTask().execute();
            }
        });
        // A null listener on cancel just dismisses the dialog.
        builder.setNegativeButton(getText(R.string.admin_sign_in_dialog_button_cancel), null);
        builder.show();
    }

    private void showAppSwitch() {
        // This only ever makes the label visible; nothing in this method hides it again.
        if(isAdded() && application.isAppSwitchEnabled()) {
            TextView appSwitch = (TextView) getView().findViewById(R.id.helpcomponent_switch_on);
            appSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.helpcomponent, container, false);
    }

    /**
     * A SENDTO intent with a mailto: URI limits the choice to mail apps; it is addressed to the
     * support mailbox with an empty HTML body.
     */
    private void throwEmailIntent(String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/html");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
        // Marks on the application that an external activity is being started before handing off
        // to the mail app.
        application.setActivityStarted(true);
        startActivity(emailIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locks this screen to portrait each time it resumes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Runs the admin login off the main thread and shows the activity's indeterminate progress
     * indicator while it runs.
     */
    private class AdminLoginAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns the loader's verdict for the user and pass captured from the dialog.
            return DeviceInfoLoader.getInstance().loginAsAdmin(user, pass);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the fragment is no longer attached when the login finishes, all UI work is
            // skipped, including hiding the progress indicator.
            if (isAdded()) {
                if (result) {
                    application.getEventBus().post(new UserCredentialsChangedEvent(user, pass));
                    // Applies only to one specific package name and only while the switch is still
                    // off. It enables the switch, reloads DeviceInfo with the extra arguments and
                    // shows the switch label; every other successful login just gets a success
                    // toast.
                    if (application.getPackageName().equals("de.tellavio.project.previewapp") && !application.isAppSwitchEnabled()) {
                        application.getEventBus().post(new AppSwitchEnabledEvent());
                        application.getEventBus().post(new LoadComponentEvent(DeviceInfo.class, null, true));
                        showAppSwitch();
                    } else {
                        application.showToast(getActivity(), getString(R.string.helpfragment_login_sucess), Gravity.BOTTOM);
                    }

                } else {
                    // Failed credentials are discarded so the fragment does not keep them.
                    user = null;
                    pass = null;
                    application.showToast(getActivity(), getString(R.string.helpfragment_login_failed), Gravity.BOTTOM);
                }
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }
    }
}
