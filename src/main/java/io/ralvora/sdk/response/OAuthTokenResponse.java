package io.ralvora.sdk.response;

public class OAuthTokenResponse implements ApiResponse {

    private String access_token;

    private String refresh_token;

    /**
     * When the access token expires, in milliseconds since the epoch.
     */
    private long expiration;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public long getExpiration() {
        return expiration;
    }
}
