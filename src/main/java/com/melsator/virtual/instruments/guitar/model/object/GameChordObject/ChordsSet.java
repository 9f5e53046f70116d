/*
 * Exposes a chord set's name, which has no setter or constructor here.
 */
package com.melsator.virtual.instruments.guitar.model.object.GameChordObject;

public class ChordsSet {
    private String name;

    public String getName() {
        return name;
    }
}
