/*
 * A stand-in for Facebook's sign-in SDK, which can't be had here: just what the settings screen
 * calls. Its login answers at once for one stand-in user, with no real account behind it.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
