/*
 * Bundles a rhythm game's bpm, total score, bgm string and ordered list of GameContent items. The
 * only constructor takes all four values, which may still be null, and the setters can replace
 * them later.
 */
package com.melsator.virtual.instruments.guitar.model.object.GameRythObject;

import java.util.List;

public class GameRhythm {
    private Integer bpm;
    private Integer totalScore;
    private String bgm;
    /**
     * The constructor overwrites this null default and keeps the passed list reference without
     * copying it, so later changes to that list show here.
     */
    private List<GameContent> gameContent = null;

    public GameRhythm(Integer bpm, Integer totalScore, String bgm, List<GameContent> gameContent) {
        this.bpm = bpm;
        this.totalScore = totalScore;
        this.bgm = bgm;
        this.gameContent = gameContent;
    }

    public Integer getBpm() {
        return bpm;
    }

    public void setBpm(Integer bpm) {
        this.bpm = bpm;
    }

    public Integer getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }

    public String getBgm() {
        return bgm;
    }

    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    public List<GameContent> getGameContent() {
        return gameContent;
    }

    public void setGameContent(List<GameContent> gameContent) {
        this.gameContent = gameContent;
    }
}
