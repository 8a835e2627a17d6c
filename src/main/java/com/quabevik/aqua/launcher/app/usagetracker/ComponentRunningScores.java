/*
 * Jackson-mapped usage-tracking state: a map of per-component ScoreInfo records plus
 * recommendation switches and timestamps. Both classes skip JSON properties not declared here when
 * reading. The outer class is bound through its getters and setters, while ScoreInfo is bound by
 * its fields regardless of access.
 */
package com.quabevik.aqua.launcher.app.usagetracker;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentRunningScores {
    
    @SuppressWarnings("unused")
    private static final String TAG = "ComponentRunningScores";
    
    /**
     * A newly constructed object reports version 0, not VERSION, until setVersion is called.
     */
    public static final int VERSION = 2;
    private int version = 0;
    
    /**
     * Keyed by String and empty at first. The getter returns this same map, so callers change
     * scores in place.
     */
    private Map<String, ScoreInfo> componentRunningScores = new HashMap<String, ScoreInfo>();
    
    /**
     * Recommendation starts enabled, and the unlike counter starts at zero.
     */
    private boolean enableRecommend = true;
    private int unlikeCount = 0;
    
    /**
     * Both timestamps are 0 until set.
     */
    private long lastRecommendCheckingTime;
    private long initializedTime;
    
    public ComponentRunningScores() {}
    
    public Map<String, ScoreInfo> getComponentRunningScores() {
        return componentRunningScores;
    }
    
    public void setLastRecommendCheckingTime(long lastRecommendCheckingTime) { this.lastRecommendCheckingTime = lastRecommendCheckingTime; }
    public long getLastRecommendCheckingTime() { return this.lastRecommendCheckingTime; }
    
    public void setInitializedTime(long initializedTime) { this.initializedTime = initializedTime; }
    public long getInitializedTime() { return this.initializedTime; } 

    public void setVersion(int v) { this.version = v; }
    public int getVersion() { return this.version; }
    
    public void setEnableRecommend(boolean b) { this.enableRecommend = b; }
    public boolean isEnableRecommend() { return this.enableRecommend; }
    
    public void setUnlikeCount(int c) { this.unlikeCount = c; }
    public int getUnlikeCount() { return this.unlikeCount; }
    
    /**
     * Field visibility ANY lets Jackson read and write these package-private fields directly.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScoreInfo {
        /**
         * All five fields default to zero in a new ScoreInfo.
         */
        double score;
        long lastLaunchingTime;
        long lastRecommendTime;
        double lastRecommendScore;
        long lastValidationCheckTime;
        
        public ScoreInfo() {}
        
        public void setScore(double score) { this.score = score; }
        public double getScore() { return score; }
        
        public void setLastLaunchingTIme(long lastLaunchingTime) { this.lastLaunchingTime = lastLaunchingTime; }
        public long getLastLaunchingTime() { return this.lastLaunchingTime; }
        
        public void setLastRecommendTime(long lastRecommendTime) { this.lastRecommendTime = lastRecommendTime; }
        public long getLastRecommendTime() { return this.lastRecommendTime; }
        
        public void setLastRecommendScore(double lastRecommendScore) { this.lastRecommendScore = lastRecommendScore; }
        public double getLastRecommendScore() { return this.lastRecommendScore; }
        
        public void setLastValidationCheckTime(long lastValidationCheckTime) { this.lastValidationCheckTime = lastValidationCheckTime; }
        public long getLastValidationCheckTime() { return this.lastValidationCheckTime; }
        
        /**
         * Produces one log-friendly line with the five fields in declaration order. A new
         * ScoreInfo with score 1.0 prints "score:1.0, lastLaunchingTime:0, lastRecommendTime:0,
         * lastRecommendScore:0.0, lastValidationCheckTime:0".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("score:");
            sb.append(score);
            sb.append(", ");
            sb.append("lastLaunchingTime:");
            sb.append(lastLaunchingTime);
            sb.append(", ");
            sb.append("lastRecommendTime:");
            sb.append(lastRecommendTime);
            sb.append(", ");
            sb.append("lastRecommendScore:");
            sb.append(lastRecommendScore);
            sb.append(", ");
            sb.append("lastValidationCheckTime:");
            sb.append(lastValidationCheckTime);
            return sb.toString();
        }
    }
}
