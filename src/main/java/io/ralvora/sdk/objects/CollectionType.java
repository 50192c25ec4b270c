package io.ralvora.sdk.objects;

/**
 * Which part of the user's collection to fetch; null fetches all of it.
 */
public enum CollectionType {
    Created,
    Liked
}
