/*
 * Event carrying the id of one product as a String.
 */
package com.obdeno.eet.event;

public class OnProductQuantityChangedEvent {

    public String productId;

    public OnProductQuantityChangedEvent(String productId) {
        this.productId = productId;
    }
}
