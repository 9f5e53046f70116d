/*
 * Holds one song entry: id, name, description, level, high score, lock type and two links, one for
 * JSON and one for music. Every field is set once by the constructor and only read afterwards
 * through its getter.
 */
package com.melsator.virtual.instruments.guitar.model.object;

public class ItemGameSong {
    private int id;
    private String name;
    private String description;
    private int level;
    /**
     * Kept as a long, so a score above 2,147,483,647 still fits.
     */
    private long highScore;
    private int lockType;
    private String linkJson;
    private String linkMusic;

    public ItemGameSong(int id, String name, String description, int level, long highScore, int lockType, String linkJson, String linkMusic) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.level = level;
        this.highScore = highScore;
        this.lockType = lockType;
        this.linkJson = linkJson;
        this.linkMusic = linkMusic;
    }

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

    public long getHighScore() {
        return highScore;
    }

    public int getLockType() {
        return lockType;
    }

    public String getLinkJson() {
        return linkJson;
    }

    public String getLinkMusic() {
        return linkMusic;
    }
}
