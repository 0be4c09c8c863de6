/*
 * MainActivity3 fills componentId with the activated component's name from the activation
 * response.
 */
package de.lorvenix.gba.event;

public class SelectComponentEvent {
    public String componentId;

    public SelectComponentEvent(String componentId) {
        this.componentId = componentId;
    }
}
