package io.ralvora.sdk.objects;

public class Category {

    private String identifier;

    private String title;

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public enum Classification {
        Trending,
        Generic
    }
}
