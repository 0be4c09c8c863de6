// Stand-in for the Android support library's DrawerLayout (not served without androidx): the child with a START/LEFT layout_gravity is the drawer, shown when open and GONE when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Toggles the drawer child between VISIBLE and GONE at once, unlike the support library's sliding
 * drawer, so listeners get only opened and closed calls.
 */
public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(int gravity) {
        setDrawerOpen(gravity, true);
    }

    public void closeDrawer(int gravity) {
        setDrawerOpen(gravity, false);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child == findDrawer(Gravity.START)) {
            child.setVisibility(GONE);
        }
    }

    private void setDrawerOpen(int gravity, boolean open) {
        View drawer = findDrawer(gravity);
        // No drawer for the gravity is ignored here; the support library throws
        // IllegalArgumentException.
        if (drawer == null || isDrawerOpen(gravity) == open) {
            return;
        }
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private View findDrawer(int gravity) {
        int side = horizontal(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (childGravity != LayoutParams.UNSPECIFIED_GRAVITY && horizontal(childGravity) == side) {
                return child;
            }
        }
        return null;
    }

    private int horizontal(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
