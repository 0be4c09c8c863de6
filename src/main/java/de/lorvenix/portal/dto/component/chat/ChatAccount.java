package de.lorvenix.portal.dto.component.chat;

/**
 * Membership of a nickname in a chat channel.
 */
public class ChatAccount {

    /**
     * Read-only; both values come in with the data, no setters.
     */
    private String nickname;
    private String channelId;
    public String getNickname() {
        return nickname;
    }
    public String getChannelId() {
        return channelId;
    }

}
