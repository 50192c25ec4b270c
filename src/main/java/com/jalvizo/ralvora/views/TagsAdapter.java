/*
 * Shows each tag string as a padded white TextView in a font loaded from assets, prefixed with
 * "#". The views are built in code rather than inflated from a layout. Tapping a row opens the
 * search dialog for that tag. The context must be an Activity, because the click handler casts it
 * to reach the fragment manager.
 */
package com.jalvizo.ralvora.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvizo.ralvora.search.SearchDialogFragment;

import java.util.List;

/**
 * A row for each tag of a sticker; a tap opens the search dialog on that tag as a category.
 */
public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list object is kept as given, so later changes to it appear only after the
     * adapter is notified.
     */
    private final List<String> tags;

    public TagsAdapter(Context context, List<String> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // 8 dp in pixels; at a density of 3.0 this gives 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(0xFFFFFFFF);
        // The font is loaded again for every new holder, and Typeface.createFromAsset throws a
        // RuntimeException if the asset is missing.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nexa_black_regular.otf"));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String tag = tags.get(position);
        holder.textView.setText("#" + tag);
        // The listener is set again on every bind, so a recycled row opens its current tag rather
        // than an earlier one.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context is not an Activity, for example an application context, this cast
                // throws ClassCastException when the row is tapped.
                SearchDialogFragment.newInstance(tag, tag, null, true)
                        .showAllowingStateLoss(((Activity) context).getFragmentManager(), "category_search");
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
