/*
 * Checks that loading the component named schatzsuche gives no name when the server lists no
 * components, the server's name once TestApp.server() is called again, and the previously loaded
 * name when the server is emptied and the app is offline.
 */
package de.lorvenix.gba.component.wikitude;

import static de.lorvenix.gba.component.loaders.LoadersTest.*;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import de.lorvenix.TestApp;
import de.lorvenix.portal.dto.component.WikitudeARComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WikitudeARComponentLoaderTest {

    @Test
    public void cachedOrEmpty() {
        TestApp.server().data().add("components", new JsonObject());
        assertNull(load(WikitudeARComponent.class, "schatzsuche", false).getName());
        TestApp.server();
        String name = load(WikitudeARComponent.class, "schatzsuche", false).getName();
        assertEquals("Schatzsuche am Sportgelände", name);
        TestApp.server().data().add("components", new JsonObject());
        offline();
        // Offline, a load with true as third argument must still answer with the name loaded
        // before.
        assertEquals(name, load(WikitudeARComponent.class, "schatzsuche", true).getName());
    }
}
