package de.lorvenix.gba.exception;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.GbaMainActivity;

/**
 * On a crash the main activity resets its stored menu position and finishes, so the next start
 * does not reopen the failing component; then the previous handler gets the throwable.
 */
public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private final GbaMainActivity activity;

    public CustomUncaughtExceptionHandler(GbaMainActivity activity, GbaApplication app) {
        // Taken at construction, so the handler that was the default then receives the throwable.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The reset runs first, so it is kept even if the previous handler ends the process.
            activity.resetMenuIndexAndKillYourself();
        } catch (Throwable t) {
            // the original throwable matters more
        }
        // With no previous handler nothing more happens to the throwable.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
