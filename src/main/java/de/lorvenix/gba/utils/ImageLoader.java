package de.lorvenix.gba.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from a URL into a view.
 */
public class ImageLoader {

    public void load(ImageView imageView, String url, boolean cache) {
        // Glide ties the load to the view's context and replaces earlier loads into it.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
