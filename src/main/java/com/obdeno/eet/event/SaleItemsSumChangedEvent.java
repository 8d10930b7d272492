/*
 * Event carrying a sum as BigDecimal, avoiding binary floating-point rounding.
 */
package com.obdeno.eet.event;

import java.math.BigDecimal;

public class SaleItemsSumChangedEvent {

    public BigDecimal sum;

    public SaleItemsSumChangedEvent(BigDecimal sum) {
        this.sum = sum;
    }
}
