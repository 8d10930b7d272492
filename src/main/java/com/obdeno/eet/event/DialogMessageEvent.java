/*
 * Event carrying a title and message text for a dialog.
 */
package com.obdeno.eet.event;

public class DialogMessageEvent {

    public String title;
    public String message;

    public DialogMessageEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
