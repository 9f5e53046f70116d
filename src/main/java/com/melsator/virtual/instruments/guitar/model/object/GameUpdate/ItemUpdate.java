/*
 * Read-only fields of one item: id, name, description, level, lock, a JSON link and a music link.
 * The class never assigns them, so each keeps 0 or null unless set from outside it.
 */
package com.melsator.virtual.instruments.guitar.model.object.GameUpdate;

public class ItemUpdate {
    private int id;
    private String name;
    private String description;
    private int level;
    private int lock;
    private String linkJson;
    private String linkMusic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public int getLock() {
        return lock;
    }

    public String getLinkJson() {
        return linkJson;
    }

    public String getLinkMusic() {
        return linkMusic;
    }
}
