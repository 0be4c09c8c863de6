// Stand-in for the Android support library's ViewPager (not served without androidx): instantiates every page at once and shows the children of the current one, no swiping.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private PagerAdapter adapter;
    private Object[] pages;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        pages = null;
        currentItem = 0;
        // Like the real pager, one not laid out yet fills itself later (first measure or the next
        // main loop turn): a fragment adapter cannot run its transaction while setAdapter is called
        // from inside another fragment transaction.
        if (isLaidOut()) {
            populate();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    populate();
                }
            });
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Stored unclamped; an out-of-range item hides nothing and keeps the old page, where the
     * library clamps to the page range.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        showCurrentPage();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrentPage();
    }

    private void populate() {
        if (adapter == null || pages != null) {
            return;
        }
        Object[] items = new Object[adapter.getCount()];
        adapter.startUpdate(this);
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.instantiateItem(this, i);
        }
        pages = items;
        adapter.finishUpdate(this);
        showCurrentPage();
    }

    private void showCurrentPage() {
        if (pages == null || currentItem < 0 || currentItem >= pages.length) {
            return;
        }
        adapter.setPrimaryItem(this, currentItem, pages[currentItem]);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(adapter.isViewFromObject(child, pages[currentItem]) ? VISIBLE : GONE);
        }
    }
}
