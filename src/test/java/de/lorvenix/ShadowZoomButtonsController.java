package de.lorvenix;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's shadow leaves the zoom controls null; osmdroid's MapView enables and disables
 * them on every zoom or tile source change.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController extends org.robolectric.shadows.ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
