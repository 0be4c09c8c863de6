/*
 * Pairs a component id with its push messages; getMessages returns the stored list, which is null
 * when absent.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.PushNotification;

import java.util.List;

public class PushHistoryComponent {

    private String id;
    private List<PushNotification> messages;
    public String getId() {
        return id;
    }
    public List<PushNotification> getMessages() {
        return messages;
    }

}
