/*
 * Event carrying an int progress value and a message string for a progress update.
 */
package com.obdeno.eet.event;

public class EetReceiptsSendProgressUpdateEvent {

    public int progress;
    public String message;

    public EetReceiptsSendProgressUpdateEvent(int progress, String message) {
        this.progress = progress;
        this.message = message;
    }
}
