package io.ralvora.sdk.grid.components;

import android.content.Context;
import android.support.annotation.NonNull;

import io.ralvora.sdk.ApiTask;
import io.ralvora.sdk.RalvoraSDK;
import io.ralvora.sdk.objects.Ralvora;
import io.ralvora.sdk.response.GenericApiResponse;
import io.ralvora.sdk.response.ImojisResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the searches of a widget, and the changes to the user's collection, through a Session and
 * reports them to the callbacks.
 */
public abstract class SearchHandler {

    private final boolean recentsEnabled;

    /**
     * @param recentsEnabled whether searchRecents lists the user's collection; when false it
     *                       reports an empty list
     */
    public SearchHandler(boolean recentsEnabled) {
        this.recentsEnabled = recentsEnabled;
    }

    /**
     * @param dividerPosition where the results that match the term end, -1 when they all do
     * @param isRecents       whether the results are the user's collection
     */
    public abstract void onSearchCompleted(List<SearchResult> newResults, int dividerPosition, boolean isRecents);

    public abstract void onSearchError(Throwable t);

    public abstract void beforeSearchStarted();

    /**
     * The user's collection changed, or a search was added to the history.
     */
    public abstract void onHistoryChanged();

    /**
     * Searches the category's identifier when one is given, the term otherwise.
     *
     * @param title        the title shown for the search, which the search itself ignores
     * @param addToHistory whether onHistoryChanged is called once the search completes
     */
    public void searchTerm(Context context, String term, String title, String categoryId, boolean addToHistory) {
        beforeSearchStarted();
        run(RalvoraSDK.getInstance().createSession(context).searchImojis(categoryId != null ? categoryId : term, null),
                false, addToHistory);
    }

    /**
     * Lists the user's collection, newest first.
     */
    public void searchRecents(Context context) {
        beforeSearchStarted();
        if (recentsEnabled) {
            run(RalvoraSDK.getInstance().createSession(context).getCollectedImojis(null), true, false);
        } else {
            onSearchCompleted(new ArrayList<SearchResult>(), -1, true);
        }
    }

    public void addToFavorites(Context context, Ralvora ralvora) {
        changeCollection(RalvoraSDK.getInstance().createSession(context).addRalvoraToUserCollection(ralvora.getIdentifier()));
    }

    public void removeRalvora(Context context, Ralvora ralvora) {
        changeCollection(RalvoraSDK.getInstance().createSession(context).removeRalvora(ralvora));
    }

    private void run(ApiTask<ImojisResponse> task, final boolean isRecents, final boolean addToHistory) {
        task.executeAsyncTask(new ApiTask.WrappedAsyncTask<ImojisResponse>() {
            @Override
            protected void onPostExecute(ImojisResponse response) {
                List<SearchResult> results = new ArrayList<>();
                for (Ralvora ralvora : response.getRalvoras()) {
                    results.add(new SearchResult(ralvora));
                }
                onSearchCompleted(results, -1, isRecents);
                if (addToHistory) {
                    onHistoryChanged();
                }
            }

            @Override
            protected void onError(@NonNull Throwable error) {
                onSearchError(error);
            }
        });
    }

    private void changeCollection(ApiTask<GenericApiResponse> task) {
        task.executeAsyncTask(new ApiTask.WrappedAsyncTask<GenericApiResponse>() {
            @Override
            protected void onPostExecute(GenericApiResponse response) {
                onHistoryChanged();
            }

            @Override
            protected void onError(@NonNull Throwable error) {
                onSearchError(error);
            }
        });
    }
}
