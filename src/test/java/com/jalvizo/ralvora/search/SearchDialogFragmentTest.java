/*
 * Shows SearchDialogFragment over MainActivity and works it through its search field and result
 * grid, idling the main looper until the adapter count reaches the number of results the server
 * gives. One test types a term, clears it and then types one with no match; another opens category
 * mode with a preset term. The last checks that a tapped result opens the share fragment for that
 * sticker.
 */
package com.jalvizo.ralvora.search;

import static com.jalvizo.ralvora.TestSupport.find;
import static com.jalvizo.ralvora.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.TestSupport;

import io.ralvora.sdk.objects.Ralvora;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private SearchDialogFragment show(SearchDialogFragment fragment) {
        // showAllowingStateLoss commits without the saved-state check; waiting for getView ensures
        // the view exists before the tests look up its children.
        fragment.showAllowingStateLoss(activity.getFragmentManager(), "search");
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    @Test
    public void typedTermClearedTermAndNoMatch() {
        SearchDialogFragment fragment = show(SearchDialogFragment.newInstance());
        EditText field = find(fragment.getView(), EditText.class);
        RecyclerView grid = find(fragment.getView(), RecyclerView.class);

        field.setText("cat");
        // The server answers cat with three stickers.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        field.setText("");
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
        // Clearing the term empties the grid without showing the empty title, which appears only
        // once a term finds nothing, as zebra does.
        assertNull(fragment.getView().findViewById(R.id.search_empty_title));

        field.setText("zebra");
        waitFor(() -> fragment.getView().findViewById(R.id.search_empty_title) != null);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void categoryModeSearchesItsTermAtOnce() {
        // With term happy and the category flag set, the search runs without typing, gets two
        // results and leaves the field disabled.
        SearchDialogFragment fragment = show(SearchDialogFragment.newInstance("happy", "Happy", null, true));
        RecyclerView grid = find(fragment.getView(), RecyclerView.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertFalse(find(fragment.getView(), EditText.class).isEnabled());
    }

    @Test
    public void tappedResultOpensTheStickerScreen() {
        SearchDialogFragment fragment = show(SearchDialogFragment.newInstance());
        RecyclerView grid = find(fragment.getView(), RecyclerView.class);
        find(fragment.getView(), EditText.class).setText("pizza");
        waitFor(() -> grid.getAdapter().getItemCount() == 1);

        // A holder created and bound by hand gives a clickable item view for position 0 without
        // relying on the grid's layout.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(new FrameLayout(activity), 0);
        grid.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("share") != null);
        ShareDialogFragment share = (ShareDialogFragment) activity.getFragmentManager().findFragmentByTag("share");
        Ralvora ralvora = share.getArguments().getParcelable("ralvora");
        // Sticker 105 is the single pizza result; it opens with isMySticker false and an image
        // view in place.
        assertEquals("105", ralvora.getIdentifier());
        assertFalse(share.getArguments().getBoolean("isMySticker"));
        assertNotNull(share.getView().findViewById(R.id.sticker_image));
    }
}
