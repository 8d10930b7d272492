/*
 * Same shape as the decrement event: a Product plus a String price.
 */
package com.obdeno.eet.event;

import com.obdeno.eet.models.Product;

public class IncrementProductQuantityEvent {

    public Product product;
    public String price;

    public IncrementProductQuantityEvent(Product product, String price) {
        this.product = product;
        this.price = price;
    }
}
