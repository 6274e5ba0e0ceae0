package com.yd.bn.activity_es.data.model;

/**
 * A user logged in through the server: its id, token and the name to show.
 */
public class LoggedInUser {

    private String userId;
    private String tokenId;
    private String displayName;

    public LoggedInUser(String userId, String tokenId, String displayName) {
        this.userId = userId;
        this.tokenId = tokenId;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
