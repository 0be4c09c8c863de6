// Stand-in for the Android support library's AppCompatActivity (not served without androidx): the framework Activity with the support action bar calls.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns the framework ActionBar, not the support library's ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    protected void onResumeFragments() {
    }
}
