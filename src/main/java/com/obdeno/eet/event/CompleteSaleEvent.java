/*
 * Carries no data; receivers react to the event type alone.
 */
package com.obdeno.eet.event;

public class CompleteSaleEvent {
}
