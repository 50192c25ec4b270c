/*
 * Extends the SDK's ApiSession with the app's account requests: password reset, sign-up, password
 * login and external-provider login, each returning an ApiTask that the caller executes.
 * updateAuthSettings writes the client credentials and the token data from a login response into
 * the session's StoragePolicy, where AuthenticationService later removes the token entries on
 * logout.
 */
package com.jalvizo.ralvora.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.ralvora.sdk.ApiTask;
import io.ralvora.sdk.RalvoraSDK;
import io.ralvora.sdk.StoragePolicy;
import io.ralvora.sdk.internal.ApiSession;
import io.ralvora.sdk.response.GenericApiResponse;
import io.ralvora.sdk.response.OAuthTokenResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InternalSession extends ApiSession {
    public InternalSession(@NonNull StoragePolicy storagePolicy) {
        super(storagePolicy);
    }

    @NonNull
    public ApiTask<GenericApiResponse> resetPassword(@NonNull String userName) {
        return validatedPost("user/password/reset", GenericApiResponse.class,
                Collections.singletonMap("userName", userName), null);
    }

    @NonNull
    public ApiTask<GenericApiResponse> signup(@NonNull String userName, @NonNull String userPass) {
        Map<String, String> params = new HashMap<>();
        params.put("email", userName);
        params.put("password", userPass);
        // Sign-up posts email and password to the anonymous-user update path and returns a generic
        // response, not a token.
        return validatedPost("user/anonymous/update", GenericApiResponse.class, params, null);
    }

    @NonNull
    public ApiTask<OAuthTokenResponse> login(@NonNull String userName, @NonNull String userPass) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", userPass);
        // OAuth password grant; the Authorization header comes from oauthCredentialsHeader in the
        // base class, and the response carries the tokens passed to updateAuthSettings.
        params.put("grant_type", "password");
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", oauthCredentialsHeader());
        headers.put("Ralvora-SDK-Version", "2.3.0");
        return makePostRequest("oauth/token", OAuthTokenResponse.class, params, headers);
    }

    @NonNull
    public ApiTask<OAuthTokenResponse> login(@NonNull String provider,
                                             @NonNull String externalId,
                                             @Nullable String token,
                                             @Nullable String email,
                                             @Nullable String age) {
        Map<String, String> params = new HashMap<>();
        params.put("providerName", provider);
        params.put("externalId", externalId);
        if (age != null) {
            params.put("age", age);
        }
        if (token != null) {
            params.put("externalIdForApplication", token);
        }
        if (email != null) {
            params.put("email", email);
        }
        JSONObject json = new JSONObject(params);
        // Reuses the password grant with the fixed username "$externaluser" and the provider
        // fields as JSON text in the password, so provider "facebook" and id "123" with nothing
        // else send a password holding providerName and externalId, in whatever key order the
        // HashMap gives.
        return login("$externaluser", json.toString());
    }

    public void updateAuthSettings(@NonNull OAuthTokenResponse tokenResponse) {
        // Stores five values under single-letter keys; logout removes only "t", "r" and "e",
        // leaving the client id and API token in place.
        storagePolicy.putString("c", RalvoraSDK.getInstance().getClientId().toString());
        storagePolicy.putString("s", RalvoraSDK.getInstance().getApiToken());
        storagePolicy.putString("t", tokenResponse.getAccessToken());
        storagePolicy.putString("r", tokenResponse.getRefreshToken());
        storagePolicy.putLong("e", tokenResponse.getExpiration());
    }
}
