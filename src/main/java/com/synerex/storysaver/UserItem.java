/*
 * Immutable list row built from the server's id, username and resolved picture URL. The screens
 * pass the id and username on to StoryActivity.
 */
package com.synerex.storysaver;

public class UserItem {
    private final String userId;
    private final String username;
    private final String pictureUrl;

    public UserItem(String userId, String username, String pictureUrl) {
        this.userId = userId;
        this.username = username;
        this.pictureUrl = pictureUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
