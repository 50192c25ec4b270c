package io.ralvora.sdk.response;

import java.util.Map;

public class RalvoraAttributionsResponse implements ApiResponse {

    /**
     * Keyed by the sticker's identifier; a sticker with no known attribution has no entry.
     */
    private Map<String, GIFAttribution> attributions;

    public Map<String, GIFAttribution> getAttributions() {
        return attributions;
    }
}
