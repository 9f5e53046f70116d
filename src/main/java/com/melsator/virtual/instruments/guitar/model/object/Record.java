/*
 * Holds an entry with a name, a file path and a time kept as text; the id is stored but has no
 * getter.
 */
package com.melsator.virtual.instruments.guitar.model.object;

public class Record {
    private int id;
    private String name;
    private String filePath;
    private String time;

    public Record(int id, String name, String filePath, String time) {
        this.id = id;
        this.name = name;
        this.filePath = filePath;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTime() {
        return time;
    }
}
