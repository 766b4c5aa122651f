/*
 * Pairs a user id and game id, fixed when constructed and read through getters, with three public
 * card fields that callers fill in and read directly.
 */
package com.qualelio.android.pay;

/**
 * Who pays, for which game; number, password and auth are the card number, card password and
 * MyCard auth code a card payment sends.
 */
public class User {

    public String number;
    public String password;
    public String auth;

    private String mUserId;
    private String mGameId;

    public User(String userId, String gameId) {
        mUserId = userId;
        mGameId = gameId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getGameId() {
        return mGameId;
    }
}
