// Stand-in for the Android design library's NavigationView (not served without androidx): the header is the first child from the layout; under it, one row per visible menu entry, built again whenever the drawer is shown. The menu is a PopupMenu's, so a row tap and performIdentifierAction reach the listener alike.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;
    private Menu menu;
    private ColorStateList itemIconTint;
    private ColorStateList itemTextColor;
    private LinearLayout rows;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Returns this view's own child at that index, so once rows are shown their scroll container
     * counts too; the library keeps headers apart from the menu.
     */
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

    /**
     * Rows are built only when this view turns visible; the library's view refreshes its list when
     * the menu changes.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE && menu != null) {
            showRows();
        }
    }

    private void showRows() {
        if (rows == null) {
            ScrollView scroll = new ScrollView(getContext());
            rows = new LinearLayout(getContext());
            rows.setOrientation(VERTICAL);
            scroll.addView(rows);
            addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        rows.removeAllViews();
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setPadding(size * 2 / 3, size / 2, size * 2 / 3, size / 2);
            row.setCompoundDrawablePadding(size);
            if (itemTextColor != null) {
                row.setTextColor(itemTextColor);
            }
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setTintList(itemIconTint);
                icon.setBounds(0, 0, size, size);
                row.setCompoundDrawables(icon, null, null, null);
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                }
            });
            rows.addView(row);
        }
    }
}
