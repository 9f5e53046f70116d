/*
 * Holds one rhythm game item as three nullable Integer fields, type, times and string; unlike
 * GameInfo, times and string are single values here, not lists.
 */
package com.melsator.virtual.instruments.guitar.model.object.GameRythObject;

public class GameContent {
    private Integer type;
    private Integer times;
    private Integer string;

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Integer getString() {
        return string;
    }

    public void setString(Integer string) {
        this.string = string;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
