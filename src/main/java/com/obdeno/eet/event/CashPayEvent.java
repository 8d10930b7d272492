/*
 * Event carrying a cash amount as a plain int, set by the constructor.
 */
package com.obdeno.eet.event;

public class CashPayEvent {

    public int amount;

    public CashPayEvent(int amount) {
        this.amount = amount;
    }
}
