package de.lorvenix.gba.component.loaders;

import de.lorvenix.gba.event.LoadComponentEvent;

/**
 * Posted instead of a component when its loader failed.
 */
public class LoadComponentExceptionWrapper {
    public Exception exception;
    /**
     * The failed request; its componentType and componentRef let a screen match its own load.
     */
    public LoadComponentEvent event;

    public LoadComponentExceptionWrapper(Exception exception, LoadComponentEvent event) {
        this.exception = exception;
        this.event = event;
    }
}
