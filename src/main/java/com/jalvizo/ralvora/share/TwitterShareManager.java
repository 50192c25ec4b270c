/*
 * Shares a ralvora's GIF to the Twitter app. When the package in appPackage is installed and
 * enabled, an ACTION_SEND intent pinned to it carries the content URI as image/gif with a read
 * grant; otherwise the store details page for that package opens. Sharing by deep link alone is
 * not supported and throws.
 */
package com.jalvizo.ralvora.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.ralvora.sdk.objects.Ralvora;

/**
 * Manages sharing a Gif/Sticker to Twitter.
 */
public class TwitterShareManager implements BaseShareManager {

    private static TwitterShareManager instance;
    private final String appPackage = "com.twitter.android";

    public TwitterShareManager() {}


    public static TwitterShareManager getInstance() {
        if (instance == null) {
            instance = new TwitterShareManager();
        }
        return instance;
    }


    @Override
    public void share(Ralvora mGifToShare, Uri imageUri, Context mContext) {
        if (ShareUtils.isAppInstalled(appPackage, mContext)) {
            final Intent twitterShareIntent = new Intent(Intent.ACTION_SEND);
            twitterShareIntent.setPackage(appPackage);
            twitterShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            twitterShareIntent.setType("image/gif");
            // The read grant lets the receiving app open the content URI; setFlags replaces any
            // flags already on the intent.
            twitterShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(twitterShareIntent);

        } else {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }


    @Override
    public void share(String deepLink, Context mContext) {
        /*
            This method should never reach here.  We're sharing attached media in this message.
         */
        throw new RuntimeException("ImageUriInfo not allowed here.");
    }
}
