package de.lorvenix.gba.component.settings;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.HelpFragment;

/**
 * Help component: tabs for the support page and the notification settings.
 */
public class SettingsTabFragment extends GbaFragment {

    private HelpFragment helpFragment;
    private NotificationSettings notificationSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.settings_tab_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pages are added through the activity's FragmentManager into the pager, so the view
        // must already be part of the activity.
        helpFragment = new HelpFragment();
        notificationSettings = new NotificationSettings();
        // getView() is the layout returned by onCreateView, so the pager and tabs are found in it.
        ViewPager pager = (ViewPager) getView().findViewById(R.id.settings_pager);
        pager.setAdapter(new TabPagerAdapter(getActivity(), helpFragment, notificationSettings));
        TabLayout tabs = (TabLayout) getView().findViewById(R.id.settings_tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onDestroyView() {
        // The pages live in the activity's FragmentManager; without this they would outlive the
        // pager they were added to.
        if (helpFragment != null && getFragmentManager() != null && (helpFragment.isAdded() || notificationSettings.isAdded())) {
            FragmentTransaction tx = getFragmentManager().beginTransaction();
            if (helpFragment.isAdded()) {
                tx.remove(helpFragment);
            }
            if (notificationSettings.isAdded()) {
                tx.remove(notificationSettings);
            }
            // The view can be torn down after the state was saved, when commit() would throw
            // IllegalStateException.
            tx.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }
}
