/*
 * Wraps one Ralvora for the results list; the grid reads it back through getRalvora to show its
 * thumbnail and report taps.
 */
package io.ralvora.sdk.grid.components;

import io.ralvora.sdk.objects.Ralvora;

/**
 * One sticker of a search's results.
 */
public class SearchResult {

    private final Ralvora ralvora;

    public SearchResult(Ralvora ralvora) {
        this.ralvora = ralvora;
    }

    public Ralvora getRalvora() {
        return ralvora;
    }
}
