/*
 * Opens ShareDialogFragment over MainActivity for stickers fetched through a session and exercises
 * its buttons: copy link, favourite, delete, flag, save and the share targets. Before the sticker
 * file is cached, actions show the sticker_failed notice, as the first test checks, so most tests
 * first call waitUntilCached. Results are read from the notice text view, from the ApiServer's
 * collection and report lists, and from the objects the fragment posts to EventBus, which the
 * listener records in order. Events are read only after afterTwoSeconds has moved the main looper
 * clock on by two seconds.
 */
package com.jalvizo.ralvora.search;

import static com.jalvizo.ralvora.TestSupport.accessToken;
import static com.jalvizo.ralvora.TestSupport.await;
import static com.jalvizo.ralvora.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.TestSupport;
import com.jalvizo.ralvora.events.DeleteEvent;
import com.jalvizo.ralvora.events.EventBus;
import com.jalvizo.ralvora.events.FavoriteEvent;
import com.koushikdutta.ion.Ion;

import io.ralvora.sdk.RalvoraSDK;
import io.ralvora.sdk.Session;
import io.ralvora.sdk.objects.Ralvora;
import io.ralvora.stub.ApiServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    private ApiServer server;
    private Session session;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Holds every object EventBus hands the listener, in order, so the first favourite event is at
     * index 0 and the unfavourite at 1.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * One listener instance is kept so tearDown can unregister the same object that setUp
     * registered.
     */
    private final EventBus.Listener listener = events::add;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        session = RalvoraSDK.getInstance().createSession(activity);
        // Registered for each test and removed in tearDown, so events from one test do not reach
        // the next.
        EventBus.gi().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.gi().unregister(listener);
        controller.pause().stop().destroy();
    }

    private View open(String id, boolean isMySticker) throws Throwable {
        // Fetches the sticker by identifier through the session, waits on the task with await,
        // then shows the first result.
        return show(await(session.fetchImojisByIdentifiers(Arrays.asList(id))).getRalvoras().get(0), isMySticker);
    }

    private View show(Ralvora ralvora, boolean isMySticker) {
        ShareDialogFragment fragment = ShareDialogFragment.newInstance(ralvora, isMySticker);
        fragment.showAllowingStateLoss(activity.getFragmentManager(), "share");
        // Running the pending transactions at once means getView is not null when this returns.
        activity.getFragmentManager().executePendingTransactions();
        return fragment.getView();
    }

    private String notice(View view) {
        // Each action reports its outcome in this text view, so the tests compare it with string
        // resources.
        return ((TextView) view.findViewById(R.id.giphy_notification_text)).getText().toString();
    }

    /** Waits until the sticker is cached, which a copied link shows. */
    private void waitUntilCached(View view) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> {
            // Each poll clicks copy link again; the clip appears only when a click comes after
            // caching has finished.
            view.findViewById(R.id.copy_link_btn).performClick();
            return clipboard.hasPrimaryClip();
        });
    }

    private void afterTwoSeconds() {
        // idleFor moves the main looper clock forward two seconds and runs whatever falls due,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void cachesTheStickerThenCopiesItsLink() throws Throwable {
        View view = open("101", false);
        // Flagging before the file is cached only shows the failed notice; delete stays hidden for
        // a sticker that is not the user's.
        view.findViewById(R.id.flag_gif_btn).performClick();
        assertEquals(activity.getString(R.string.sticker_failed), notice(view));
        assertEquals(View.GONE, view.findViewById(R.id.delete_btn).getVisibility());

        waitUntilCached(view);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the API URL followed by images/101.png.
        assertEquals(RalvoraSDK.getInstance().getApiUrl() + "images/101.png",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.gif_url_to_clipboard_toast), notice(view));
        // Caching leaves exactly one non-empty file whose name starts with sticker_ in the cache
        // directory.
        File[] cached = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("sticker_"));
        assertTrue(cached.length == 1 && cached[0].length() > 0);
    }

    @Test
    public void favouriteWithTheButtonThenUnfavouriteWithADoubleTap() throws Throwable {
        View view = open("104", false);
        waitUntilCached(view);
        view.findViewById(R.id.add_fav_btn).performClick();
        // Favouriting adds 104 to the server collection and sets isFavorited_104 in the Favoriting
        // preferences.
        waitFor(() -> server.collection(accessToken()).contains("104"));
        assertTrue(activity.getSharedPreferences("Favoriting", 0).getBoolean("isFavorited_104", false));
        afterTwoSeconds();
        assertTrue(((FavoriteEvent) events.get(0)).isFavorited());

        View sticker = view.findViewById(R.id.sticker_image);
        long now = SystemClock.uptimeMillis();
        // Four touches at point 10,10 share one down time: down at 0 ms, up at 50, down at 150 and
        // up at 200; the second tap, 150 ms after the first, is expected to unfavourite the
        // sticker.
        for (long[] touch : new long[][]{{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP},
                {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}}) {
            sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + touch[0], (int) touch[1], 10, 10, 0));
        }
        waitFor(() -> !server.collection(accessToken()).contains("104"));
        // The default of true makes the check fail if the key were simply missing rather than set
        // to false.
        assertFalse(activity.getSharedPreferences("Favoriting", 0).getBoolean("isFavorited_104", true));
        afterTwoSeconds();
        assertFalse(((FavoriteEvent) events.get(1)).isFavorited());
    }

    @Test
    public void deleteRemovesTheOwnSticker() throws Throwable {
        // The sticker goes into the collection first so the delete has something to remove;
        // isMySticker true shows the delete button.
        await(session.addRalvoraToUserCollection("102"));
        View view = open("102", true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.delete_btn).getVisibility());
        waitUntilCached(view);
        view.findViewById(R.id.delete_btn).performClick();
        waitFor(() -> server.collection(accessToken()).isEmpty());
        afterTwoSeconds();
        assertTrue(events.get(0) instanceof DeleteEvent);
    }

    @Test
    public void flagIsRecordedByTheServer() throws Throwable {
        View view = open("103", false);
        waitUntilCached(view);
        view.findViewById(R.id.flag_gif_btn).performClick();
        waitFor(() -> activity.getString(R.string.sticker_reported).equals(notice(view)));
        // The server records the report as the identifier followed by a space and report.
        assertTrue(server.reports.contains("103 report"));
    }

    @Test
    public void flagAnsweredAfterTheScreenIsClosed() throws Throwable {
        View view = open("106", false);
        waitUntilCached(view);
        view.findViewById(R.id.flag_gif_btn).performClick();
        // The screen is closed right after the flag click, so the answer can come back after the
        // fragment is gone.
        view.findViewById(R.id.sticker_view_close_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // Waits until the report is recorded and no AsyncTask pool thread is active; the last idle
        // runs anything posted to the main looper, and the test passes if none of it throws.
        waitFor(() -> server.reports.contains("106 report")
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedDownloadLeavesTheButtonsWaiting() throws Throwable {
        Ralvora ralvora = await(session.fetchImojisByIdentifiers(Arrays.asList("101"))).getRalvoras().get(0);
        // The sticker is fetched while the server runs, then the server is stopped so the image
        // download fails; finally restarts it on the app's port for later tests.
        server.stop();
        try {
            View view = show(ralvora, false);
            // Ion's pending count reaching zero means the download attempt is over; the 100 ms
            // sleep gives any remaining callback time to run.
            waitFor(() -> Ion.getDefault(activity).getPendingRequestCount(activity) == 0);
            Thread.sleep(100);
            view.findViewById(R.id.copy_link_btn).performClick();
            // After the failed download, copy link still shows the failed notice.
            assertEquals(activity.getString(R.string.sticker_failed), notice(view));
        } finally {
            server.start(Uri.parse(activity.getString(R.string.ralvora_api_url)).getPort());
        }
    }

    @Test
    public void saveAsksForThePermissionThenSaves() throws Throwable {
        View view = open("105", false);
        waitUntilCached(view);
        view.findViewById(R.id.download_btn).performClick();
        // Without the permission, the first save click only requests WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view.findViewById(R.id.download_btn).performClick();
        assertEquals(activity.getString(R.string.gif_save_success), notice(view));
        // The saved image lands in a Ralvora folder under the public pictures directory, which
        // holds exactly one file.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ralvora");
        assertEquals(1, pictures.listFiles().length);
    }

    @Test
    public void shareButtonsTargetTheirAppsOrItsStorePage() throws Throwable {
        View view = open("101", false);
        waitUntilCached(view);
        // Each row pairs a share button with the package it targets.
        Object[][] targets = {{R.id.share_giphycam_btn, "com.giphy.camera"}, {R.id.share_fb_messanger_btn, "com.facebook.orca"},
                {R.id.share_facebook_btn, "com.facebook.katana"}, {R.id.share_twitter_btn, "com.twitter.android"},
                {R.id.share_instagram_btn, "com.instagram.android"}, {R.id.share_pinterest_btn, "com.pinterest"},
                {R.id.whatsapp_btn, "com.whatsapp"}};
        // Without the package installed, each button opens a view intent whose URI ends with id=
        // and the package name; once installPackage registers the package, the same button sends
        // ACTION_SEND addressed to it.
        for (Object[] target : targets) {
            view.findViewById((Integer) target[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString().endsWith("id=" + target[1]));

            PackageInfo app = new PackageInfo();
            app.packageName = (String) target[1];
            shadowOf(activity.getPackageManager()).installPackage(app);
            view.findViewById((Integer) target[0]).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals(target[1], intent.getPackage());
        }
        view.findViewById(R.id.share_email_btn).performClick();
        // Email sharing uses the message/rfc822 type.
        assertEquals("message/rfc822", shadowOf(activity).getNextStartedActivity().getType());
        view.findViewById(R.id.share_intent_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The general share goes through a chooser; the wrapped intent carries the sticker id
        // under gdb and GIF_ID, and a stream URI under the app's FileProvider authority.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("101", shared.getBundleExtra("gdb").getString("GIF_ID"));
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.jalvizo.ralvora.fileprovider/"));
    }

    @Test
    public void tappedTagOpensTheCategorySearch() throws Throwable {
        View view = open("105", false);
        RecyclerView tags = view.findViewById(R.id.categories_recycler_view);
        // Binding tag position 1 of sticker 105 gives the pizza tag; clicking it opens a category
        // search under the tag category_search.
        RecyclerView.ViewHolder holder = tags.getAdapter().createViewHolder(new FrameLayout(activity), 0);
        tags.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.performClick();
        activity.getFragmentManager().executePendingTransactions();
        SearchDialogFragment search = (SearchDialogFragment) activity.getFragmentManager().findFragmentByTag("category_search");
        assertEquals("pizza", search.getArguments().getString("term"));
        assertTrue(search.getArguments().getBoolean("isCategory"));
    }
}
