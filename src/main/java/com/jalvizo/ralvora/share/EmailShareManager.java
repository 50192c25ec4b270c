/*
 * Shares a media item by email with one ACTION_SEND intent that carries the content URI and a read
 * grant. When the package in appPackage is installed and enabled, the intent is pinned to it as
 * text/plain; otherwise it goes out untargeted as message/rfc822, so the system offers the apps
 * that handle that type. The string-only share is not supported and throws.
 */
package com.jalvizo.ralvora.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.ralvora.sdk.objects.Ralvora;

/**
 * Manages sharing a Gif/Sticker to Email.
 */
public class EmailShareManager implements BaseShareManager {

    private static EmailShareManager instance;
    private final String appPackage = "com.google.android.gm";

    public EmailShareManager() {}

    public static EmailShareManager getInstance() {
        if (instance == null) {
            instance = new EmailShareManager();
        }
        return instance;
    }

    @Override
    public void share(Ralvora mGifToShare, Uri imageUri, Context mContext) {
        final Intent emailShareIntent = new Intent(Intent.ACTION_SEND);
        emailShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        emailShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // isAppInstalled returns false for a missing or disabled package, which sends the share to
        // the untargeted branch.
        if (ShareUtils.isAppInstalled(appPackage, mContext)) {
            emailShareIntent.setPackage(appPackage);
            emailShareIntent.setType("text/plain");
        } else {
            emailShareIntent.setType("message/rfc822");
        }

        mContext.startActivity(emailShareIntent);
    }

    @Override
    public void share(String deepLink, Context mContext) {
        /*
            Since we have media bundled with the Intent, this deep link shares aren't supported.
         */
        throw new RuntimeException("ImageUriInfo not allowed here.");
    }
}
