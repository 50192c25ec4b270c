package io.ralvora.sdk.grid.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ralvora.sdk.editor.RalvoraEditorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A results grid fed by its SearchHandler. It starts with searchDefault, which lists the user's
 * collection; a search that finds nothing shows getNoStickerView in the grid's place.
 */
public abstract class BaseSearchWidget extends LinearLayout {

    /**
     * The request code of the editor activity; the editor answers RESULT_OK once it has created
     * a sticker.
     */
    public static final int EDITOR_REQUEST_CODE = 4201;

    protected final FrameLayout switcher;
    protected WidgetListener widgetListener;
    private final RecyclerView recyclerView;
    private final SearchResultAdapter adapter;
    private final SearchHandler searchHandler;

    public BaseSearchWidget(Activity activity, WidgetDisplayOptions displayOptions, SearchResultAdapter.ImageLoader imageLoader) {
        super(activity);
        setOrientation(VERTICAL);
        adapter = new SearchResultAdapter(imageLoader);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, displayOptions.getSpanCount()));
        recyclerView.setAdapter(adapter);
        switcher = new FrameLayout(activity);
        switcher.addView(recyclerView);
        addView(switcher, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        searchHandler = new SearchHandler(true) {
            @Override
            public void onSearchCompleted(List<SearchResult> newResults, int dividerPosition, boolean isRecents) {
                adapter.setResults(newResults);
                switcher.removeAllViews();
                if (newResults.isEmpty()) {
                    View noStickerView = getNoStickerView(isRecents);
                    if (noStickerView.getParent() == null) {
                        switcher.addView(noStickerView);
                    }
                } else {
                    switcher.addView(recyclerView);
                }
            }

            @Override
            public void onSearchError(Throwable t) {
                clearSearchItems();
            }

            @Override
            public void beforeSearchStarted() {
            }

            @Override
            public void onHistoryChanged() {
            }
        };
        searchDefault(activity, searchHandler);
    }

    /**
     * What the widget shows before any search: the user's collection.
     */
    public void searchDefault(Context context, SearchHandler searchHandler) {
        searchHandler.searchRecents(context);
    }

    /**
     * The view shown when a search finds nothing. It may add itself to switcher; otherwise the
     * widget adds it there.
     */
    protected View getNoStickerView(boolean isRecents) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(isRecents ? "No stickers in your collection yet" : "No stickers found");
        return textView;
    }

    public void clearSearchItems() {
        adapter.setResults(new ArrayList<SearchResult>());
        switcher.removeAllViews();
        switcher.addView(recyclerView);
    }

    public void setWidgetListener(WidgetListener widgetListener) {
        this.widgetListener = widgetListener;
        adapter.setWidgetListener(widgetListener);
    }

    public SearchHandler getSearchHandler() {
        return searchHandler;
    }

    /**
     * Starts the editor, which asks the gallery for an image.
     */
    public void startRalvoraEditorActivity(Activity activity) {
        startRalvoraEditorActivity(activity, null);
    }

    /**
     * Starts the editor on the given image, or on one from the gallery when it is null.
     */
    public void startRalvoraEditorActivity(Activity activity, Uri image) {
        activity.startActivityForResult(new Intent(activity, RalvoraEditorActivity.class).setData(image),
                EDITOR_REQUEST_CODE);
    }
}
