/*
 * Shares a ralvora to the Facebook app as plain text. The media overload reduces the ralvora to
 * its full-size URL and passes it to the string overload. That overload sends the text straight to
 * the package in appPackage when it is installed and enabled, and otherwise opens the store
 * details page for that package.
 */
package com.jalvizo.ralvora.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.ralvora.sdk.objects.Ralvora;

/**
 * Manages sharing a Gif/Sticker to Facebook.
 */
public class FacebookShareManager implements BaseShareManager {

    private static FacebookShareManager instance;
    public final String appPackage = "com.facebook.katana";

    public FacebookShareManager() {}


    public static FacebookShareManager getInstance() {
        if (instance == null) {
            instance = new FacebookShareManager();
        }
        return instance;
    }


    @Override
    public void share(Ralvora mGifToShare, Uri imageUri, Context mContext) {
        // This shares the ralvora's full-size remote URL as text. The imageUri argument is not used.
        share(mGifToShare.getStandardFullSizeUri().toString(), mContext);
    }


    @Override
    public void share(final String imageUrl, Context mContext) {
        // No chooser is shown: the intent is pinned to one package, so startActivity goes directly
        // to that app.
        if (ShareUtils.isAppInstalled(appPackage, mContext)) {
            final Intent facebookShareIntent = new Intent(Intent.ACTION_SEND);
            facebookShareIntent.setPackage(appPackage);
            facebookShareIntent.setType("text/plain");
            facebookShareIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);

            mContext.startActivity(facebookShareIntent);

        } else {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }
}
