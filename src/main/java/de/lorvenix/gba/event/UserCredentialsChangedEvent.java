/*
 * Holds a user name and password pair as plain public fields.
 */
package de.lorvenix.gba.event;

public class UserCredentialsChangedEvent {
    public String user;
    public String pass;

    public UserCredentialsChangedEvent(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }
}
