/*
 * Describes one entry of a chord game's gameInfo list: an integer type, three Long lists named
 * times, string and chords, and the sweep and chordsName strings, all stored and returned
 * unchanged.
 */
package com.melsator.virtual.instruments.guitar.model.object.GameChordObject;

import java.util.List;

public class GameInfo {
    private Integer type;
    /**
     * The lists stay null until set, and nothing here keeps the lengths of times, string and
     * chords equal, so any pairing by index is up to the callers.
     */
    private List<Long> times = null;
    private List<Long> string = null;
    private List<Long> chords = null;
    private String sweep;
    private String chordsName;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public List<Long> getTimes() {
        return times;
    }

    public void setTimes(List<Long> times) {
        this.times = times;
    }

    public List<Long> getString() {
        return string;
    }

    public void setString(List<Long> string) {
        this.string = string;
    }

    public String getSweep() {
        return sweep;
    }

    public void setSweep(String sweep) {
        this.sweep = sweep;
    }

    public String getChordsName() {
        return chordsName;
    }

    public void setChordsName(String chordsName) {
        this.chordsName = chordsName;
    }

    public List<Long> getChords() {
        return chords;
    }

    public void setChords(List<Long> chords) {
        this.chords = chords;
    }
}
