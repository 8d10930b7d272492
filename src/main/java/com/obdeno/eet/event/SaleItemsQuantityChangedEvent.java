/*
 * Event carrying a boxed Long quantity, so the value may be null.
 */
package com.obdeno.eet.event;

public class SaleItemsQuantityChangedEvent {

    public Long qty;

    public SaleItemsQuantityChangedEvent(Long qty) {
        this.qty = qty;
    }
}
