/*
 * Holds one chord game's data as a mutable bean: a bgm string with an integer delay, a total
 * score, and lists of ChordsSet, ryhImg strings and GameInfo entries. Each getter returns the
 * stored reference and each setter replaces it without copying or checks, so callers share the
 * lists they pass in or read out.
 */
package com.melsator.virtual.instruments.guitar.model.object.GameChordObject;

import java.util.List;

public class GameChord {
    private Integer bgmDelay;
    private String bgm;
    private Integer totalScore;
    /**
     * These three lists start null, not empty, until their setters run, so readers must check for
     * null first.
     */
    private List<ChordsSet> chordsSet = null;
    private List<String> ryhImg = null;
    private List<GameInfo> gameInfo = null;

    public Integer getBgmDelay() {
        return bgmDelay;
    }

    public void setBgmDelay(Integer bgmDelay) {
        this.bgmDelay = bgmDelay;
    }

    public Integer getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }

    public List<ChordsSet> getChordsSet() {
        return chordsSet;
    }

    public void setChordsSet(List<ChordsSet> chordsSet) {
        this.chordsSet = chordsSet;
    }

    public String getBgm() {
        return bgm;
    }

    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    public List<String> getRyhImg() {
        return ryhImg;
    }

    public void setRyhImg(List<String> ryhImg) {
        this.ryhImg = ryhImg;
    }

    public List<GameInfo> getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(List<GameInfo> gameInfo) {
        this.gameInfo = gameInfo;
    }
}
