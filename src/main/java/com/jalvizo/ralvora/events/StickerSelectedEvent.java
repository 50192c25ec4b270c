package com.jalvizo.ralvora.events;

import io.ralvora.sdk.objects.Ralvora;

/**
 * A sticker was tapped in the search results.
 */
public class StickerSelectedEvent {

    private final Ralvora ralvora;

    public StickerSelectedEvent(Ralvora ralvora) {
        this.ralvora = ralvora;
    }

    public Ralvora getRalvora() {
        return ralvora;
    }
}
