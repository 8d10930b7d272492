/*
 * Event pairing a Product with its price, held as a String rather than a number.
 */
package com.obdeno.eet.event;

import com.obdeno.eet.models.Product;

public class DecrementProductQuantityEvent {

    public Product product;
    public String price;

    public DecrementProductQuantityEvent(Product product, String price) {
        this.product = product;
        this.price = price;
    }
}
