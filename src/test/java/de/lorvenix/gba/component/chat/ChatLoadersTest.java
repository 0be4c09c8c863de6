/*
 * Tests chat and pinnwand loading through the event bus, using LoadersTest's static helpers. Those
 * helpers post a LoadComponentEvent and return the first reply that is not itself a load event.
 * The cases covered are a cached fallback when the server no longer lists the chat, joining a
 * channel with a nickname, and posting a pinnwand comment.
 */
package de.lorvenix.gba.component.chat;

import static de.lorvenix.gba.component.loaders.LoadersTest.*;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import de.lorvenix.TestApp;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.InteractiveListEntry;
import de.lorvenix.portal.dto.component.chat.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ChatLoadersTest {
    PortalServer server;

    @Before
    public void setUp() {
        // A server is obtained before each test, and the comment test later reads its recorded
        // comments.
        server = TestApp.server();
    }

    @Test
    public void chatFallsBackToCache() {
        assertEquals("Vereinschat", load(ChatComponent.class, "vereinschat", false).getName());
        // Replacing the components object with an empty one removes the chat from the server, so
        // the second load can only succeed from data kept by the first.
        server.data().add("components", new JsonObject());
        assertEquals("Vereinschat", load(ChatComponent.class, "vereinschat", false).getName());
    }

    @Test
    public void joinChannel() {
        ChatChannel c = new ChatChannel();
        c.setId("kanal");
        LoadComponentEvent e = new LoadComponentEvent(ChatAccount.class, "vereinschat");
        // The arguments go in as channel then nickname, and the returned account is expected to
        // carry both back.
        e.args.add(c);
        e.args.add("Sepp");
        ChatAccount a = (ChatAccount) post(e);
        assertEquals("Sepp", a.getNickname());
        assertEquals("kanal", a.getChannelId());
    }

    @Test
    public void comment() {
        InteractiveListEntry in = new InteractiveListEntry();
        in.setComment("Servus");
        LoadComponentEvent e = new LoadComponentEvent(InteractiveListEntry.class, "pinnwand");
        e.args.add(in);
        InteractiveListEntry r = (InteractiveListEntry) post(e);
        assertEquals("Servus", r.getComment());
        // The returned entry's id must equal the id of the first comment the server recorded, so
        // the reply reflects what was stored.
        assertEquals(r.getId(), server.comments().get(0).get("id").getAsString());
    }
}
