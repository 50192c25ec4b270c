package com.jalvizo.ralvora.events;

/**
 * A sticker was added to the user's collection, or taken out of it.
 */
public class FavoriteEvent {

    private final boolean isFavorited;

    public FavoriteEvent(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isFavorited() {
        return isFavorited;
    }
}
