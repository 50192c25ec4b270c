/*
 * Carries the classification for a categories fetch; ApiSession reads only this value and sends it
 * as the classification parameter.
 */
package io.ralvora.sdk.objects;

import android.support.annotation.NonNull;

public class CategoryFetchOptions {

    private final Category.Classification classification;

    public CategoryFetchOptions(@NonNull Category.Classification classification) {
        this.classification = classification;
    }

    public Category.Classification getClassification() {
        return classification;
    }
}
