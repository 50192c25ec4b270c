/*
 * The created sticker, read by Gson from the body's imoji field.
 */
package io.ralvora.sdk.response;

import io.ralvora.sdk.objects.Ralvora;

public class CreateRalvoraResponse implements ApiResponse {

    private Ralvora imoji;

    public Ralvora getRalvora() {
        return imoji;
    }
}
