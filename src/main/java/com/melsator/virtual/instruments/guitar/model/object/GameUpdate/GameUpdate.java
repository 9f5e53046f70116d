/*
 * Wraps a list of ItemUpdate entries that starts as null, not empty.
 */
package com.melsator.virtual.instruments.guitar.model.object.GameUpdate;

import java.util.List;

public class GameUpdate {
    private List<ItemUpdate> itemUpdate = null;

    public List<ItemUpdate> getItemUpdate() {
        return itemUpdate;
    }
}
