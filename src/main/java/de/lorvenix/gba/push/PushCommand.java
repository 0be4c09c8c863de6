package de.lorvenix.gba.push;

/**
 * A command sent by push to the app (no user-visible message), posted on the event bus.
 */
public class PushCommand {
    /**
     * Both fields stay null until set; nothing here checks them.
     */
    private String command;
    private String componentId;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}
