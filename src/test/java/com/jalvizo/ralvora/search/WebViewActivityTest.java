/*
 * Opens WebViewActivity under Robolectric with a URL as the intent's data and checks that the web
 * view loaded it. It then checks the back button in two stages. With two history entries, a press
 * dims the button, a release restores it, and the web view steps back without closing the
 * activity. Once it is back at the first entry, a further click finishes the activity.
 */
package com.jalvizo.ralvora.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.jalvizo.ralvora.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsThePageAndGoesBackThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .setData(Uri.parse("https://example.org/first"));
        // setup() takes the activity through create, start and resume, so the intent's URL is
        // already loaded when it is asserted.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("https://example.org/first", shadowOf(activity.mWebView).getLastLoadedUrl());

        // the page's history, as the web view would keep it after a followed link
        shadowOf(activity.mWebView).pushEntryToHistory("https://example.org/first");
        // Two entries leave exactly one step back, to the first page.
        shadowOf(activity.mWebView).pushEntryToHistory("https://example.org/second");
        View back = activity.findViewById(R.id.web_view_back_button);
        // A press alone, with no release yet, drops the button's alpha to 0.5.
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.5f, back.getAlpha(), 0);
        back.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1f, back.getAlpha(), 0);
        // Runs whatever the release left on the main looper, such as the click a view posts on
        // ACTION_UP, so the back step happens before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/first", activity.mWebView.getUrl());
        assertFalse(activity.isFinishing());

        // The web view is now at the first entry with nothing behind it, so this click closes the
        // activity instead of stepping back.
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
