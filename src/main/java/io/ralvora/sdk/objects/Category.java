/*
 * A category from the API, with its identifier and the classifications it can be fetched by.
 */
package io.ralvora.sdk.objects;

public class Category {

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public enum Classification {
        Trending,
        Generic
    }
}
