package io.ralvora.sdk.grid.components;

/**
 * How a search widget lays out its results.
 */
public class WidgetDisplayOptions {

    private int spanCount = 3;

    /**
     * @return the number of columns of the results grid
     */
    public int getSpanCount() {
        return spanCount;
    }
}
