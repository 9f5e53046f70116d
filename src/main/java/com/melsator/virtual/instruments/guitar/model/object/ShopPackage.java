/*
 * Pairs a package type code with a whole-number price, both fixed at construction.
 */
package com.melsator.virtual.instruments.guitar.model.object;

public class ShopPackage {
    private int type;
    private int price;

    public ShopPackage(int type, int price) {
        this.type = type;
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }
}
