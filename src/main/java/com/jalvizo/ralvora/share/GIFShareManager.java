package com.jalvizo.ralvora.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalvizo.ralvora.R;

import io.ralvora.sdk.objects.Ralvora;

/**
 * Manages sharing a Gif/Sticker to any captured Intents.
 */
public class GIFShareManager implements BaseShareManager {

    private static GIFShareManager instance;

    public GIFShareManager() {}


    public static GIFShareManager getInstance() {
        if (instance == null) {
            instance = new GIFShareManager();
        }
        return instance;
    }


    @Override
    public void share(Ralvora gifToShare, Uri imageUri, Context mContext) {
        final Intent gifShareIntent = new Intent(Intent.ACTION_SEND);
        gifShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        gifShareIntent.setType("image/gif");
        gifShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Bundle b = new Bundle();
        // The ralvora identifier is carried in a nested Bundle under the extra key "gdb", for
        // receivers that read GIF_ID.
        b.putString("GIF_ID", gifToShare.getIdentifier());
        gifShareIntent.putExtra("gdb", b);

        // A chooser is always shown, even when only one app accepts image/gif.
        mContext.startActivity(Intent.createChooser(gifShareIntent,
                mContext.getString(R.string.share_gif)));
    }


    @Override
    public void share(String deepLink, Context mContext) {
        /*
            Since we're bundling media with the Intent, we don't support sharing through deepLinks.
         */
        throw new RuntimeException("ImageUriInfo not allowed here.");
    }
}
