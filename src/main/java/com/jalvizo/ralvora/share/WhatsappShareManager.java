/*
 * Sends a sticker image to one other app, chosen by its package name, or opens that package's
 * store page when it isn't installed. Only the overload that takes an image Uri shares anything;
 * the deep-link overload throws. getInstance creates its shared instance on first call, though the
 * public constructor allows more.
 */
package com.jalvizo.ralvora.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.ralvora.sdk.objects.Ralvora;

/**
 * Manages sharing a Gif/Sticker to Whatsapp.
 */
public class WhatsappShareManager implements BaseShareManager {

    private static WhatsappShareManager instance;
    private final String appPackage = "com.whatsapp";

    public WhatsappShareManager() {}


    public static WhatsappShareManager getInstance() {
        if (instance == null) {
            instance = new WhatsappShareManager();
        }
        return instance;
    }


    @Override
    public void share(Ralvora mGifToShare, Uri imageUri, Context mContext) {
        // The image goes as a stream to an ACTION_SEND intent bound to this package, so no app
        // chooser appears.
        if (ShareUtils.isAppInstalled(appPackage, mContext)) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(appPackage);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            // The read grant lets the receiving app open the image Uri; setFlags replaces any
            // flags set before.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(shareIntent);

        } else {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }


    @Override
    public void share(String deepLink, Context mContext) {
        // Only the overload with an image URI is supported.
        throw new RuntimeException("ImageUriInfo not allowed here.");
    }
}
