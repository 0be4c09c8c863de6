// Stand-in for Glide's RequestManager (not served without androidx): starts a load of a resource, file or URL.
package com.bumptech.glide;

import java.io.File;

public final class RequestManager {

    RequestManager() {
    }

    public RequestBuilder load(int resourceId) {
        return new RequestBuilder(resourceId);
    }

    public RequestBuilder load(File file) {
        return new RequestBuilder(file);
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }
}
