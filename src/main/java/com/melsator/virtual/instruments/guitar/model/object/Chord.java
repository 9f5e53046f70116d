/*
 * Holds one chord: an id, its full name, a level and integer lists for frets and fingers; root,
 * mod and level are stored but have no getters.
 */
package com.melsator.virtual.instruments.guitar.model.object;

import java.util.List;

public class Chord {
    private int id;
    private String root;
    private String mod;
    private String full;
    private String level;
    private List<Integer> frets;
    private List<Integer> fingers;

    public Chord(int id, String root, String mod, String full, String level, List<Integer> frets, List<Integer> fingers) {
        this.id = id;
        this.root = root;
        this.mod = mod;
        this.full = full;
        this.level = level;
        // The lists are kept as passed, not copied, and returned as is, so changes show through.
        this.frets = frets;
        this.fingers = fingers;
    }

    public int getId() {
        return id;
    }

    public String getFull() {
        return full;
    }

    public List<Integer> getFrets() {
        return frets;
    }

    public List<Integer> getFingers() {
        return fingers;
    }
}
