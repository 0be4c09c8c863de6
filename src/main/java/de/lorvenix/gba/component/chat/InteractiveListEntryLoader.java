/*
 * Posts an interactive list entry, taken from args index 0, as a comment to
 * interactiveList/comment/<componentRef> and returns the entry the server sends back. Errors from
 * exchange are not caught here and reach the caller.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.InteractiveListEntry;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class InteractiveListEntryLoader extends AbstractComponentLoader<InteractiveListEntry> {
	public InteractiveListEntryLoader() {
		super(InteractiveListEntry.class);
	}

	@Override
	public InteractiveListEntry loadComponent(LoadComponentEvent event) {
		InteractiveListEntry input = (InteractiveListEntry) event.args.get(0);
		HttpEntity<InteractiveListEntry> requestEntity = new HttpEntity<InteractiveListEntry>(input, getHttpSecurityCredentials());
		String url = getRestAPIUrl("interactiveList/comment/" + event.componentRef);
		ResponseEntity<InteractiveListEntry> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, InteractiveListEntry.class);
		return response.getBody();
	}
}
