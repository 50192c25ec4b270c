/*
 * The stickers of a search or fetch, which Gson reads from the body's results field.
 */
package io.ralvora.sdk.response;

import io.ralvora.sdk.objects.Ralvora;

import java.util.List;

public class ImojisResponse implements ApiResponse {

    private List<Ralvora> results;

    public List<Ralvora> getRalvoras() {
        return results;
    }
}
