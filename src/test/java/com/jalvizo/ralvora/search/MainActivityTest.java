/*
 * Checks that MainActivity opens on the user's collection and that its buttons lead to search,
 * create and settings. A sticker is added to the session's collection with await before the
 * activity is built, so the grid's first load is expected to show exactly one item.
 */
package com.jalvizo.ralvora.search;

import static com.jalvizo.ralvora.TestSupport.await;
import static com.jalvizo.ralvora.TestSupport.find;
import static com.jalvizo.ralvora.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.TestSupport;
import com.jalvizo.ralvora.settings.SettingsActivity;

import io.ralvora.sdk.RalvoraSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheCollectionAndOpensSearchCreateAndSettings() throws Throwable {
        TestSupport.server();
        // Adding sticker 102 first gives the collection one item; this session is created on the
        // application, not on an activity.
        await(RalvoraSDK.getInstance().createSession(RuntimeEnvironment.getApplication()).addRalvoraToUserCollection("102"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView grid = find(activity.findViewById(R.id.main_widget_container), RecyclerView.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.main_search_button).performClick();
        // The search fragment is added through a fragment transaction, so the wait idles the
        // looper until the search tag resolves to it.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("search") instanceof SearchDialogFragment);

        activity.findViewById(R.id.main_create_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateDialog);

        activity.findViewById(R.id.main_settings_button).performClick();
        // Settings opens as a plain started activity, which is checked by its component class
        // name.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
