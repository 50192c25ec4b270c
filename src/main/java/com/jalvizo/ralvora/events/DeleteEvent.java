package com.jalvizo.ralvora.events;

/**
 * A sticker was deleted from the user's collection.
 */
public class DeleteEvent {
}
