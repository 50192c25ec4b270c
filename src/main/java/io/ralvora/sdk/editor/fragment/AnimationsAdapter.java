/*
 * Binds a list of Ralvora.Metadata entries into RecyclerView rows and tracks one selected row.
 * Each row shows a loaded image and the entry's animation method in upper case. The adapter holds
 * selectedItemIndex, and each ViewHolder records its bound position and compares it with that
 * index to decide whether to draw the selected background. A click moves the index, asks
 * RecyclerView to rebind both the old and the new row, then reports the chosen metadata through
 * the AnimationSelected callback. Image loading goes to the supplied ImageLoader, which calls the
 * holder back so it can hide its spinner.
 */
package io.ralvora.sdk.editor.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.ralvora.sdk.grid.components.SearchResultAdapter;
import io.ralvora.sdk.objects.Ralvora;
import io.ralvora.sdk.ui.R;

import java.util.List;

public class AnimationsAdapter extends RecyclerView.Adapter<AnimationsAdapter.ViewHolder> {

    /**
     * Index into mDataset of the highlighted row; it starts at 0, so the first entry counts as
     * selected before any click.
     */
    private int selectedItemIndex;

    private Activity mContext;
    private List<Ralvora.Metadata> mDataset;
    private SearchResultAdapter.AnimationSelected animationSelected;
    private SearchResultAdapter.ImageLoader imageLoader;

    public AnimationsAdapter(Activity context, List<Ralvora.Metadata> dataset, SearchResultAdapter.ImageLoader imageLoader, SearchResultAdapter.AnimationSelected animationSelected) {
        selectedItemIndex = 0;

        mContext = context;
        mDataset = dataset;
        this.imageLoader = imageLoader;
        this.animationSelected = animationSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.animation_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ralvora.Metadata item = mDataset.get(position);
        holder.setImage(item.getUri());
        holder.setTextMessage(item.getAnimationMethod());
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Reads mDataset at selectedItemIndex, so it needs a non-empty dataset; on an empty list the
     * get call throws IndexOutOfBoundsException.
     */
    public Ralvora.Metadata getSelectedItemMetadata() {
        return mDataset.get(selectedItemIndex);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SearchResultAdapter.ImageLoaderCallback {

        private TextView mTextView;
        private View imageContainer;
        private ImageView imageView;
        private View loading;
        private String textMessage;

        /**
         * Adapter position from the last bind, which onClick uses to know which entry was tapped.
         */
        private int position;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) itemView.findViewById(R.id.tag_text);
            imageContainer = itemView.findViewById(R.id.sticker_view_container);
            imageView = (ImageView) itemView.findViewById(R.id.sticker_image);
            loading = itemView.findViewById(R.id.loading);

            itemView.setOnClickListener(this);

            // The typeface is created from the asset again each time a holder is built.
            mTextView.setTypeface(Typeface.createFromAsset(AnimationsAdapter.this.mContext.getAssets(), "fonts/nexa_black_regular.otf"));
        }

        /**
         * Only a non-null uri starts a load and shows the spinner. updateImageView hides the
         * spinner once the loader calls back. A null uri clears the recycled holder's image.
         */
        public void setImage(Uri uri) {
            if (uri != null) {
                loading.setVisibility(View.VISIBLE);
                imageLoader.loadImage(imageView, uri, this);
            } else {
                imageView.setImageDrawable(null);
            }
        }

        public void setTextMessage(String text) {
            // text must be non-null because toUpperCase is called on it; textMessage keeps the
            // unmodified text.
            mTextView.setText(text.toUpperCase());
            textMessage = text;
        }

        public void setPosition(int position) {
            this.position = position;
            // Rebinding is how the highlight moves: onClick notifies the affected rows, and this
            // check then sets or clears the background.
            if (position == selectedItemIndex)
                imageContainer.setBackgroundResource(R.drawable.animation_selected_bg);
            else
                imageContainer.setBackgroundDrawable(null);
        }

        @Override
        public void onClick(View view) {
            // The old index is notified before it is overwritten so that row rebinds and drops its
            // highlight; for example, with row 2 selected, tapping row 5 rebinds rows 2 and 5, and
            // only row 5 matches the new index.
            notifyItemChanged(selectedItemIndex);
            selectedItemIndex = position;
            AnimationsAdapter.this.notifyItemChanged(position);

            animationSelected.animationSelected(mDataset.get(position));
        }

        @Override
        public void updateImageView() {
            loading.setVisibility(View.INVISIBLE);
        }
    }
}
