/*
 * Carries no data; the event type alone is the signal.
 */
package com.obdeno.eet.event;

public class EetReceiptsSendCompletedEvent {
}
