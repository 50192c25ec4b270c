/*
 * Shows search results in a RecyclerView, each as an ImageView whose height is one third of the
 * screen width. Binding clears the recycled view, dims it to half opacity and asks the supplied
 * ImageLoader for the sticker's thumbnail. The ViewHolder is passed as the callback, so its
 * updateImageView brings the view back to full opacity. Taps go to the WidgetListener set through
 * setWidgetListener, if one is set.
 */
package io.ralvora.sdk.grid.components;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The results grid: a square image for each sticker, loaded through the app's ImageLoader; a tap
 * on one is handed to the WidgetListener.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    private final ImageLoader imageLoader;
    /**
     * Owned by the adapter: setResults copies into it, so later changes to the caller's list do
     * not reach the grid until setResults is called again.
     */
    private final List<SearchResult> results = new ArrayList<>();
    private WidgetListener widgetListener;

    public SearchResultAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    void setResults(List<SearchResult> newResults) {
        results.clear();
        results.addAll(newResults);
        notifyDataSetChanged();
    }

    void setWidgetListener(WidgetListener widgetListener) {
        this.widgetListener = widgetListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Height is a third of the screen width, so a 1080-pixel-wide screen gives 360-pixel rows
        // whatever the column count.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SearchResult result = results.get(position);
        // A recycled holder still shows its previous sticker, so the image is cleared and dimmed
        // before the new load starts.
        holder.imageView.setImageDrawable(null);
        holder.imageView.setAlpha(0.5f);
        // The holder is the callback, so the image returns to full opacity once the loader reports
        // back, loaded or not.
        imageLoader.loadImage(holder.imageView, result.getRalvora().getStandardThumbnailUri(), holder);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setWidgetListener, or after it was set to null, are ignored.
                if (widgetListener != null) {
                    widgetListener.onStickerTapped(result.getRalvora());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements ImageLoaderCallback {

        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }

        @Override
        public void updateImageView() {
            imageView.setAlpha(1f);
        }
    }

    /**
     * Loads an image into a view and calls back once it is done, whether it loaded or not.
     */
    public interface ImageLoader {
        void loadImage(ImageView target, Uri uri, ImageLoaderCallback callback);
    }

    public interface ImageLoaderCallback {
        void updateImageView();
    }
}
