/*
 * Id and name of a chat component, readable through getters only.
 */
package de.lorvenix.portal.dto.component.chat;

public class ChatComponent {

    private String id;
    private String name;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }

}
