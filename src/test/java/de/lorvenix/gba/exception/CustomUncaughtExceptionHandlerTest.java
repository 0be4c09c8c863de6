/*
 * Checks the app's uncaught exception handling: the error is handed on to the handler that was the
 * default before the app started, lastPos is reset from 1 to 0, and the open main activity
 * finishes.
 */
package de.lorvenix.gba.exception;

import static org.junit.Assert.*;

import android.content.Intent;

import de.lorvenix.TestApp;
import de.lorvenix.gba.navigation.MainActivity3;

import io.paperdb.Paper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomUncaughtExceptionHandlerTest {

    @Test
    public void crash() {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] got = new Throwable[1];
        // Installed before the app starts, so the handler in place afterwards can be checked to
        // pass the error on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
        TestApp.server();
        MainActivity3 a = TestApp.start(new Intent().putExtra("componentId", "Neuigkeiten")).get();
        assertEquals(1, (int) Paper.book().read("lastPos"));
        Error x = new Error();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), x);
        // Restored before the assertions so a failing assert cannot leave the test handler
        // installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertSame(x, got[0]);
        assertEquals(0, (int) Paper.book().read("lastPos"));
        assertTrue(a.isFinishing());
    }
}
