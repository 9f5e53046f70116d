/*
 * Holds a gem entry's type code, float price and quantity, all fixed at construction since there
 * are no setters.
 */
package com.melsator.virtual.instruments.guitar.model.object;

public class Gem {
    private int type;
    private float price;
    private int quantity;

    public Gem(int type, float price, int quantity) {
        this.type = type;
        this.price = price;
        this.quantity = quantity;
    }

    public int getType() {
        return type;
    }

    public float getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }
}
