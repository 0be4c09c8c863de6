/*
 * Loads a chat component by reference with a GET and keeps a local Paper copy under the same key,
 * so the last stored version is returned when the request fails.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.chat.ChatComponent;

import io.paperdb.Paper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ChatComponentLoader extends AbstractComponentLoader<ChatComponent> {
	public ChatComponentLoader() {
		super(ChatComponent.class);
	}

	@Override
	protected ChatComponent loadComponent(LoadComponentEvent event) throws Exception {
		String url = getRestAPIUrl("chatComponent/" + event.componentRef);
		// The copy is read before the request so that it can serve as the fallback.
		ChatComponent component = Paper.book("chatComponent").read(event.componentRef);
		HttpEntity<Object> request = new HttpEntity<>(getHttpSecurityCredentials());
		// Any exception from the request or from the write skips the rest of this block and
		// returns the cached copy, which is null if nothing was stored.
		try {
			ResponseEntity<ChatComponent> response = restTemplate.exchange(url, HttpMethod.GET, request, ChatComponent.class);
			component = response.getBody();
			Paper.book("chatComponent").write(event.componentRef, component);
		} catch (Exception ex) {
		}
		return component;
	}
}
