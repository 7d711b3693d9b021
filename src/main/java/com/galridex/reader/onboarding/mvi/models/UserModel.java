package com.galridex.reader.onboarding.mvi.models;

/**
 * The signed-in user's record (user/getById) as far as login reads it: the login token.
 */
public class UserModel {

    private String loginToken;

    public String getLoginToken() {
        return loginToken;
    }
}
