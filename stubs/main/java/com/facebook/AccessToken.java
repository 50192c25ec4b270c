/*
 * A stand-in for Facebook's sign-in SDK, which can't be had here: just what the settings screen
 * calls. Its login answers at once for one stand-in user, with no real account behind it.
 */
package com.facebook;

public class AccessToken {

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
