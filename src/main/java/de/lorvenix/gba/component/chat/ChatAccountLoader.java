/*
 * Joins a chat channel on the server. The load event's args carry the channel at index 0 and the
 * nickname at index 1. The channel is POSTed with the base loader's credentials to
 * joinChannel/<componentRef>, and the returned ChatAccount is the load result.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.chat.ChatAccount;
import de.lorvenix.portal.dto.component.chat.ChatChannel;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ChatAccountLoader extends AbstractComponentLoader<ChatAccount> {
	public ChatAccountLoader() {
		super(ChatAccount.class);
	}

	@Override
	protected ChatAccount loadComponent(LoadComponentEvent event) throws Exception {
		ChatChannel channel = (ChatChannel) event.args.get(0);
		String nickname = event.args.get(1).toString();
		// The nickname fills the query's URI variable, which encodes it.
		String url = getRestAPIUrl("joinChannel/" + event.componentRef + "?nickname={nickname}");
		HttpEntity<ChatChannel> request = new HttpEntity<>(channel, getHttpSecurityCredentials());
		ChatAccount updated = new ChatAccount();
		try {
			ResponseEntity<ChatAccount> response = restTemplate.exchange(url, HttpMethod.POST, request, ChatAccount.class, nickname);
			updated = response.getBody();
		} catch (Exception ex) {
			// The failure is logged and rethrown, so the caller gets the exception and not the
			// empty ChatAccount made above.
			ex.printStackTrace();
			throw ex;
		}
		return updated;
	}
}
