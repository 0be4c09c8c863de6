// Stand-in for the Android support library's PagerAdapter (not served without androidx).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Does nothing here; the library's default throws UnsupportedOperationException.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void startUpdate(ViewGroup container) {
    }

    public void finishUpdate(ViewGroup container) {
    }
}
