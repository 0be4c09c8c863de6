// Stand-in for the Android support library's FileProvider (not served without androidx): builds the content URI content://<authority>/files/<file name>.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /**
     * Ignores the configured paths, unlike the library.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("files").appendPath(file.getName()).build();
    }
}
