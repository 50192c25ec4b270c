/*
 * Creates stickers from the main screen's create dialog and checks that each one reaches the
 * server's collection and the main grid. Each path clicks the create button and picks gallery or
 * camera. runEditor then builds the RalvoraEditorActivity that MainActivity started, answers its
 * image request when the editor intent has no data, waits for the editor to finish and hands its
 * result code back to MainActivity. The image bytes come from the sticker-placeholder.png test
 * resource. The gallery and cancel paths wait for an access token first, because the server
 * collection is looked up by it.
 */
package com.jalvizo.ralvora.search;

import static com.jalvizo.ralvora.TestSupport.accessToken;
import static com.jalvizo.ralvora.TestSupport.find;
import static com.jalvizo.ralvora.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.jalvizo.ralvora.R;
import com.jalvizo.ralvora.TestSupport;

import io.ralvora.sdk.editor.RalvoraEditorActivity;
import io.ralvora.stub.ApiServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateStickerTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // setup runs create through resume, so the main screen is live at once; tearDown takes it
        // down again after each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in that order so each test's activity is closed before the
        // next test builds a new one.
        controller.pause().stop().destroy();
    }

    /** The stickers that the main screen shows; an empty collection shows no grid. */
    private int shown() {
        RecyclerView grid = find(activity.findViewById(R.id.main_widget_container), RecyclerView.class);
        // Returns 0 while there is no RecyclerView under main_widget_container, so a wait on
        // shown() can poll before the grid exists.
        return grid == null ? 0 : grid.getAdapter().getItemCount();
    }

    private void writePhoto(OutputStream out) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/sticker-placeholder.png")) {
            // The output is closed after copying so the file or content URI holds the whole image
            // before the editor reads it.
            in.transferTo(out);
        }
        out.close();
    }

    private ShadowActivity.IntentForResult choose(int button) {
        activity.findViewById(R.id.main_create_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Returns the activity that MainActivity started for a result, such as the camera request.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs the editor that MainActivity started, answers its gallery request if it makes one. */
    private RalvoraEditorActivity runEditor(int pickResult, Intent picked) {
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RalvoraEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        RalvoraEditorActivity editorActivity = Robolectric.buildActivity(RalvoraEditorActivity.class, editor.intent).setup().get();
        // With no data URI the editor asks for an image itself with ACTION_GET_CONTENT, which is
        // answered with the given code and intent; the camera test passes no picked intent and
        // relies on its editor intent carrying data.
        if (editor.intent.getData() == null) {
            ShadowActivity.IntentForResult pick = shadowOf(editorActivity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(editorActivity).receiveResult(pick.intent, pickResult, picked);
        }
        waitFor(editorActivity::isFinishing);
        // The editor's own result code goes back to MainActivity with no data intent; the tests
        // then expect the new sticker to appear.
        shadowOf(activity).receiveResult(editor.intent, shadowOf(editorActivity).getResultCode(), null);
        return editorActivity;
    }

    @Test
    public void galleryImageBecomesANewStickerInTheCollection() throws Exception {
        // The token must exist before the server collection can be queried with it.
        waitFor(() -> accessToken() != null);
        File photo = new File(activity.getCacheDir(), "picked.png");
        writePhoto(Files.newOutputStream(photo.toPath()));
        activity.findViewById(R.id.main_create_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.create_dialog_gallery_button).performClick();
        // A file URI for the cached photo is returned as the picked image.
        RalvoraEditorActivity editor = runEditor(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        waitFor(() -> shown() == 1);
        // Exactly one identifier is now in that user's collection on the server.
        assertEquals(1, server.collection(accessToken()).size());
    }

    @Test
    public void cameraPhotoBecomesANewStickerInTheCollection() throws Exception {
        ShadowActivity.IntentForResult camera = choose(R.id.create_dialog_camera_button);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent gives the place to write in EXTRA_OUTPUT; the photo is written there
        // before RESULT_OK is returned, as a camera app would do.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(activity.getContentResolver().openOutputStream(output));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        runEditor(0, null);
        waitFor(() -> shown() == 1);
        // Only checks that the first identifier in the collection begins with u, not that it
        // equals a fixed id.
        assertTrue(server.collection(accessToken()).get(0).startsWith("u"));
    }

    @Test
    public void cancelledPickCreatesNothing() {
        waitFor(() -> accessToken() != null);
        activity.findViewById(R.id.main_create_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.create_dialog_gallery_button).performClick();
        // A cancelled pick makes the editor finish with RESULT_CANCELED, and the collection stays
        // empty.
        RalvoraEditorActivity editor = runEditor(Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(server.collection(accessToken()).isEmpty());
    }
}
