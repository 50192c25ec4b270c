package io.ralvora.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import io.ralvora.sdk.internal.ApiSession;

import java.util.UUID;

/**
 * Entry point of the SDK: holds the API address and the client credentials that every session uses.
 */
public class RalvoraSDK {

    private static RalvoraSDK instance;

    private final String apiUrl;
    private final UUID clientId;
    private final String apiToken;

    private RalvoraSDK(String apiUrl, UUID clientId, String apiToken) {
        this.apiUrl = apiUrl;
        this.clientId = clientId;
        this.apiToken = apiToken;
    }

    /**
     * Must be called once, before any session is created.
     * @param apiUrl address of the API, ending with a slash
     */
    public static synchronized void initialize(@NonNull String apiUrl, @NonNull UUID clientId, @NonNull String apiToken) {
        instance = new RalvoraSDK(apiUrl, clientId, apiToken);
    }

    public static RalvoraSDK getInstance() {
        return instance;
    }

    @NonNull
    public Session createSession(@NonNull Context context) {
        return new ApiSession(StoragePolicy.createWithContext(context));
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public UUID getClientId() {
        return clientId;
    }

    public String getApiToken() {
        return apiToken;
    }
}
