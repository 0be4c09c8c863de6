// Stand-in for the Android design library's NavigationView (not served without androidx): the header is a child view from the layout; the menu is a PopupMenu's, so performIdentifierAction reaches the listener like a tap.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

public class NavigationView extends FrameLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;
    private Menu menu;
    private ColorStateList itemIconTint;
    private ColorStateList itemTextColor;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeaderView(int index) {
        return getChildAt(index);
    }

    public Menu getMenu() {
        if (menu == null) {
            PopupMenu popup = new PopupMenu(getContext(), this);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return listener != null && listener.onNavigationItemSelected(item);
                }
            });
            menu = popup.getMenu();
        }
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemIconTintList(ColorStateList tint) {
        itemIconTint = tint;
    }

    public void setItemTextColor(ColorStateList textColor) {
        itemTextColor = textColor;
    }
}
