/*
 * Shows two fixed fragments, a support page and a notification settings page, as the pages of a
 * pager. The pager asks instantiateItem for each page, which queues adds on one shared
 * transaction. finishUpdate commits and runs that transaction, and setPrimaryItem moves the menu
 * and visibility flags to the page on screen.
 */
package de.lorvenix.gba.component.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import de.lorvenix.R;
import de.lorvenix.gba.component.HelpFragment;

public class TabPagerAdapter extends PagerAdapter {


    private Activity activity;
    /**
     * Open transaction shared by the instantiateItem calls of one update; it is null between
     * updates, created on demand and cleared in finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private FragmentManager fragmentManager;

    HelpFragment supportTab;
    NotificationSettings settingsTab;

    public TabPagerAdapter(final Activity a, HelpFragment hf, NotificationSettings ns) {
        this.activity = a;
        this.fragmentManager = a.getFragmentManager();
        this.supportTab = hf;
        this.settingsTab = ns;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {


        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        // The tag joins container id and position with no separator, e.g. container id 42 and
        // position 1 give "tab:421".
        final String name = "tab:" + container.getId() + position;

        final Fragment fragment = getItem(position);
        mCurTransaction.add(container.getId(), fragment, name);

        // Only the first page starts visible; later pages keep menu and hint off until
        // setPrimaryItem selects them.
        if (position > 0) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    /**
     * Maps a position to a fragment passed to the constructor; any position other than 0 or 1
     * gives null, but getCount limits the pager to those two.
     */
    private Fragment getItem(final int position) {
        Fragment item = null;
        switch (position) {
            case 0:
                item = this.supportTab;
                break;
            case 1:
                item = this.settingsTab;
                break;
        }


        return item;
    }


    @Override
    public CharSequence getPageTitle(final int position) {
        String result = null;

        switch (position) {
            case 0:
                result = "Support";
                break;
            case 1:
                result = activity.getString(R.string.helpsetting_notification_label);
                break;
        }
        return result;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        // Executing pending transactions right after the commit attaches the added fragments, so
        // their views exist when isViewFromObject compares them. Allowing state loss keeps a
        // commit after the state is saved from throwing.
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }

    }


    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        // The shown page gets its menu items and counts as visible; the other page loses both.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setMenuVisibility(i == position);
            getItem(i).setUserVisibleHint(i == position);
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object o) {
        return ((Fragment) o).getView() == view;
    }

}
