/*
 * Pay-package subtype of com.qualelio.pay.Order that adds no state. Both constructors pass
 * through; the body one is open only to this package and subclasses.
 */
package com.qualelio.android.pay;

/**
 * The order a Payment hands to its ResultHandler; all of it is com.qualelio.pay.Order.
 */
public class Order extends com.qualelio.pay.Order {

    public Order() {
    }

    protected Order(String body) {
        super(body);
    }
}
