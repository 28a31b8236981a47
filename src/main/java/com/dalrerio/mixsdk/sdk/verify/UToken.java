/*
 * Holds the user id, username and token from a passed login check. They are set once in the
 * constructor and after that are only read, as there are no setters.
 */
package com.dalrerio.mixsdk.sdk.verify;

/**
 * 登录验证通过后的用户凭证
 */
public class UToken {
    private int userID;
    private String username;
    private String token;

    public UToken(int userID, String username, String token) {
        this.userID = userID;
        this.username = username;
        this.token = token;
    }

    public int getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
