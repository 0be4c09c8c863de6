/*
 * Checks the data service: loading ProjectMetadata through an event yields the expected app id,
 * and the project specification is served from cache unless a reload is asked for. A reload with
 * true picks up server changes; offline, the same call keeps the last loaded copy, so the name
 * goes SC-side Neu and stays Neu after the server changes to X.
 */
package de.lorvenix.gba.services;

import static de.lorvenix.gba.component.loaders.LoadersTest.*;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.ProjectMetadata;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataServiceImplTest {

    @Test
    public void currentApp() {
        TestApp.server();
        ProjectMetadata m = (ProjectMetadata) post(new LoadComponentEvent(ProjectMetadata.class));
        assertEquals("sc-eching", m.getId());
    }

    @Test
    public void specCachedOffline() {
        JsonObject spec = TestApp.server().data().getAsJsonObject("spec");
        DataServiceImpl ds = GbaApplication.getInstance().getDataService();
        assertEquals("SC Eching", ds.loadProjectSpecification(false).getName());
        spec.addProperty("name", "Neu");
        // With false the changed name is not fetched; the cached one stays.
        assertEquals("SC Eching", ds.loadProjectSpecification(false).getName());
        assertEquals("Neu", ds.loadProjectSpecification(true).getName());
        spec.addProperty("name", "X");
        offline();
        assertEquals("Neu", ds.loadProjectSpecification(true).getName());
    }
}
