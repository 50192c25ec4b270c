/*
 * Shares a ralvora to Pinterest by URL. The media overload reduces the ralvora to its full-size
 * URL and passes it to the string overload. If the package is missing or disabled, the store
 * details page opens instead. With the app present, Lollipop and newer get a plain-text
 * ACTION_SEND pinned to the package, while older releases build a pin-create web URL and open it
 * with a VIEW intent that is also pinned to the package.
 */
package com.jalvizo.ralvora.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.jalvizo.ralvora.R;

import io.ralvora.sdk.objects.Ralvora;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Manages sharing a Gif/Sticker to Pinterest.
 */
public class PinterestShareManager implements BaseShareManager {

    private static PinterestShareManager instance;
    public final String appPackage = "com.pinterest";

    public PinterestShareManager() {}


    public static PinterestShareManager getInstance() {
        if (instance == null) {
            instance = new PinterestShareManager();
        }
        return instance;
    }


    @Override
    public void share(Ralvora mGifToShare, Uri imageUri, Context mContext) {
        // This shares the ralvora's full-size remote URL. The imageUri argument is not used.
        share(mGifToShare.getStandardFullSizeUri().toString(), mContext);
    }


    @Override
    public void share(String imageUrl, Context mContext) {
        if (ShareUtils.isAppInstalled(appPackage, mContext)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                sharePreLollipop(imageUrl, mContext);
            } else {
                final Intent pinterestShareIntent = new Intent(Intent.ACTION_SEND);
                pinterestShareIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
                pinterestShareIntent.setPackage(appPackage);
                pinterestShareIntent.setType("text/plain");
                mContext.startActivity(pinterestShareIntent);
            }
        } else {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }


    private void sharePreLollipop(final String imageUrl, Context mContext) {
        // The same encoded value fills both the url and media query parameters, and the app name
        // string fills description.
        final String encodedUrl = urlEncode(imageUrl);
        final String url = String
                .format("https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s",
                        encodedUrl, encodedUrl, mContext.getString(R.string.app_name));

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Need to target the Pinterest app so as to not trigger
        // other web clients like Chrome.
        intent.setPackage(appPackage);
        mContext.startActivity(intent);
    }


    /**
     * Encodes with URLEncoder, so for example a space becomes + and / becomes %2F. UTF-8 is always
     * supported by the Java platform, so the catch branch is not expected to run; if it did,
     * encoded would stay null.
     */
    private static String urlEncode(final String s) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) { }
        return encoded;
    }

}
