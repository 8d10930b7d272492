/*
 * Carries no data; listeners react to the type alone.
 */
package com.obdeno.eet.event;

public class SaleItemsChangedEvent {
}
