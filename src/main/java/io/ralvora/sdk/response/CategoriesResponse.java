/*
 * The parsed body of the categories fetch; Gson reads its list from the categories field.
 */
package io.ralvora.sdk.response;

import io.ralvora.sdk.objects.Category;

import java.util.List;

public class CategoriesResponse implements ApiResponse {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
