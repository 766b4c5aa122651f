/*
 * Product from the pay server's list: plain fields behind getters and setters, with items held as
 * nested maps from item key to property name and value.
 */
package com.qualelio.android.pay;

import java.util.Map;

/**
 * A product of the IAP server's list: id, name, price, original price and its items
 * (item key to properties such as "base" and "gift" counts).
 */
public class Product {

    private String mId;
    private String mName;
    private double mPrice;
    private double mOrigin;
    /**
     * setItems keeps the caller's map itself, so later changes to that map show through getItems.
     */
    private Map<String, Map<String, String>> mItems;
    /**
     * Nothing in this class assigns it, so it stays null unless set from outside these setters.
     */
    private String mRemoteURLString;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public double getOrigin() {
        return mOrigin;
    }

    public void setOrigin(double origin) {
        mOrigin = origin;
    }

    public Map<String, Map<String, String>> getItems() {
        return mItems;
    }

    public void setItems(Map<String, Map<String, String>> items) {
        mItems = items;
    }

    /** Extra query text the payments append to their IAP server request, null when none. */
    public String getRemoteURLString() {
        return mRemoteURLString;
    }
}
