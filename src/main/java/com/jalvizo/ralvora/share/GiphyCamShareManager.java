/*
 * Sends a ralvora's media to a single target app. If the package in APP_PACKAGE is installed and
 * enabled, an image/gif ACTION_SEND intent carries the content URI plus the identifier bundle;
 * otherwise the store details page for that package opens. Only the media overload works, and the
 * string overload always throws.
 */
package com.jalvizo.ralvora.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.ralvora.sdk.objects.Ralvora;

/**
 * Manages sharing to the GiphyCam App
 */
public class GiphyCamShareManager implements BaseShareManager {

    private static GiphyCamShareManager instance;
    public final String APP_PACKAGE = "com.giphy.camera";

    public GiphyCamShareManager() {}

    public static GiphyCamShareManager getInstance() {
        if (instance == null) {
            instance = new GiphyCamShareManager();
        }
        return instance;
    }


    @Override
    public void share(Ralvora ralvora, Uri imageUri, Context mContext) {
        if (ShareUtils.isAppInstalled(APP_PACKAGE, mContext)) {
            final Intent gifShareIntent = new Intent(Intent.ACTION_SEND);
            gifShareIntent.setPackage(APP_PACKAGE);
            gifShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            gifShareIntent.setType("image/gif");

            Bundle b = new Bundle();
            // This uses the same "gdb" bundle with GIF_ID as GIFShareManager, so the receiver can
            // identify the ralvora.
            b.putString("GIF_ID", ralvora.getIdentifier());
            gifShareIntent.putExtra("gdb", b);

            // The intent is pinned to one package, so no chooser appears.
            mContext.startActivity(gifShareIntent);

        } else {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PACKAGE)));
        }
    }


    @Override
    public void share(String deepLink, Context mContext) {
        // Callers must use the media overload; any call here ends in a RuntimeException.
        throw new RuntimeException("ImageUriInfo not allowed here.");
    }
}
