/*
 * Immutable holder for one favourite: the database ID that delete and update take, the stored file
 * path, and a display title fixed at construction.
 */
package com.Zallelin.INSVideoPlayer.util;

/**
 * One favourite: id, file path and the title shown for it.
 */
public class FavoriteItem {
    private final String favoriteId;
    private final String favoritePath;
    private final String title;

    public FavoriteItem(String favoriteId, String favoritePath, String title) {
        this.favoriteId = favoriteId;
        this.favoritePath = favoritePath;
        this.title = title;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public String getFavoritePath() {
        return favoritePath;
    }
}
