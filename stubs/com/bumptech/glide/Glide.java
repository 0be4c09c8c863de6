// Stand-in for the Glide image library (not served without androidx): with(...).load(...).into(ImageView).
package com.bumptech.glide;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

public final class Glide {

    /**
     * The argument is ignored here; Glide binds requests to its lifecycle.
     */
    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }

    public static RequestManager with(Fragment fragment) {
        return new RequestManager();
    }

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
