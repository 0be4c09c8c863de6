/*
 * Names a component and a chat channel and carries a message, all settable so the app can build a
 * notification itself. The exception field is transient, so Java serialization and Gson's default
 * settings both leave it out.
 */
package de.lorvenix.portal.dto;

public class PushNotification {

    private String componentId;
    private String chatChannelId;
    private String message;
    /**
     * Set by the app when sending failed; never sent.
     */
    public transient Exception exception;
    public String getComponentId() {
        return componentId;
    }
    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
    public String getChatChannelId() {
        return chatChannelId;
    }
    public void setChatChannelId(String chatChannelId) {
        this.chatChannelId = chatChannelId;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

}
