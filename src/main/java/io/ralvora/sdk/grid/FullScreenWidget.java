package io.ralvora.sdk.grid;

import android.app.Activity;

import io.ralvora.sdk.grid.components.BaseSearchWidget;
import io.ralvora.sdk.grid.components.SearchBarLayout;
import io.ralvora.sdk.grid.components.SearchResultAdapter;
import io.ralvora.sdk.grid.components.WidgetDisplayOptions;

/**
 * A search widget with a search bar above its results: typing searches the term, and an empty
 * field goes back to the default results.
 */
public class FullScreenWidget extends BaseSearchWidget {

    private final SearchBarLayout searchBarLayout;

    public FullScreenWidget(Activity activity, WidgetDisplayOptions displayOptions, SearchResultAdapter.ImageLoader imageLoader) {
        super(activity, displayOptions, imageLoader);
        searchBarLayout = new SearchBarLayout(activity, this);
        addView(searchBarLayout, 0);
    }

    public void onTextChanged(String term, boolean shouldTriggerAutoSearch) {
        if (term.isEmpty()) {
            searchDefault(getContext(), getSearchHandler());
        } else if (shouldTriggerAutoSearch) {
            getSearchHandler().searchTerm(getContext(), term, term, null, false);
        }
    }

    public void onBackButtonTapped() {
        searchBarLayout.toggleTextFocus(false);
        if (widgetListener != null) {
            widgetListener.onCloseButtonTapped();
        }
    }

    public SearchBarLayout getSearchBarLayout() {
        return searchBarLayout;
    }

    /**
     * @param locked true to show the results of a search the user cannot edit, such as a category
     */
    public void setBarState(boolean locked) {
        searchBarLayout.setLocked(locked);
    }
}
