// Stand-in for the Google Maps Android utility library's IconGenerator (not served here): draws the text with the text appearance on a bitmap filled with the colour.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Draws the text with 4dp padding onto a rectangle filled with the colour, without the real
 * generator's speech-bubble frame.
 */
public class IconGenerator {

    private final Context context;
    private int color = Color.WHITE;
    private int textAppearance;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextAppearance(int resid) {
        textAppearance = resid;
    }

    public Bitmap makeIcon(String text) {
        TextView view = new TextView(context);
        if (textAppearance != 0) {
            view.setTextAppearance(textAppearance);
        }
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
