/*
 * Immutable value for one recents row, built from the ID, NAME and DUE strings the recents table
 * returns; the duration stays as the stored text, not a number.
 */
package com.Zallelin.INSVideoPlayer.util;

/**
 * One row of the recents table: id, file path and the stored duration text.
 */
public class RecentItem {
    private final String recentId;
    private final String recentPath;
    private final String duration;

    public RecentItem(String recentId, String recentPath, String duration) {
        this.recentId = recentId;
        this.recentPath = recentPath;
        this.duration = duration;
    }

    public String getRecentId() {
        return recentId;
    }

    public String getRecentPath() {
        return recentPath;
    }

    public String getDuration() {
        return duration;
    }
}
