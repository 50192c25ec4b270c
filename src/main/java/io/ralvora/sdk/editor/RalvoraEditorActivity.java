/*
 * Shows a spinner while it reads an image, taken from the intent's data or picked through
 * ACTION_GET_CONTENT. It scales a miniature and uploads both bitmaps through a new session, which
 * requires RalvoraSDK to be initialized first. On success it sets RESULT_OK and finishes. Any
 * failure shows a toast and finishes, which leaves the default RESULT_CANCELED.
 */
package io.ralvora.sdk.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.ralvora.sdk.ApiTask;
import io.ralvora.sdk.RalvoraSDK;
import io.ralvora.sdk.response.CreateRalvoraResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a sticker of the image in the intent's data, or of one picked from the gallery when the
 * intent has none. It finishes with RESULT_OK once the sticker is created, RESULT_CANCELED
 * otherwise.
 */
public class RalvoraEditorActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final int MINIATURE_SIZE = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        // A recreated activity, for example after a rotation, skips the start steps so that the
        // picker or the upload does not start a second time.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getData() != null) {
            createSticker(getIntent().getData());
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            // A cancelled pick, or one that returns no Uri, simply finishes.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                createSticker(data.getData());
            } else {
                finish();
            }
        }
    }

    private void createSticker(Uri image) {
        Bitmap bitmap;
        // Try-with-resources closes the stream. A SecurityException means there is no read access
        // to the Uri, and decodeStream returns null for data it cannot decode.
        try (InputStream in = getContentResolver().openInputStream(image)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            failed();
            return;
        }
        // Shrinks the longest side to 150 px and never enlarges. For example, 600×300 gives a
        // scale of 0.25 and a 150×75 miniature, while 100×80 keeps a scale of 1.
        float scale = Math.min(1f, (float) MINIATURE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max keeps very thin images at least 1 px wide: 3000×5 gives a scale of 0.05, so
        // 0.25 rounds to 0 and becomes 1.
        Bitmap miniature = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // ApiTask delivers this callback on the main thread, so setResult and finish run there.
        RalvoraSDK.getInstance().createSession(this).createRalvoraWithRawImage(bitmap, miniature, null)
                .executeAsyncTask(new ApiTask.WrappedAsyncTask<CreateRalvoraResponse>() {
                    @Override
                    protected void onPostExecute(CreateRalvoraResponse response) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onError(@NonNull Throwable error) {
                        // The error itself is dropped; the user sees only the toast.
                        failed();
                    }
                });
    }

    private void failed() {
        Toast.makeText(this, "The sticker could not be created", Toast.LENGTH_LONG).show();
        finish();
    }
}
