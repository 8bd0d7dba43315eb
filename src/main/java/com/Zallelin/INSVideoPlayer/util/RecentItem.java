package com.Zallelin.INSVideoPlayer.util;

/**
 * One row of the recents table: id, file path and the stored duration text.
 */
public class RecentItem {
    private final String recentId;
    private final String recentName;
    private final String dueDate;

    public RecentItem(String recentId, String recentName, String dueDate) {
        this.recentId = recentId;
        this.recentName = recentName;
        this.dueDate = dueDate;
    }

    public String getRecentId() {
        return recentId;
    }

    public String getRecentName() {
        return recentName;
    }

    public String getDueDate() {
        return dueDate;
    }
}
