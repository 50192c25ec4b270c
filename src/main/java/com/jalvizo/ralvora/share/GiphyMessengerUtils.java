/*
 * Hands a ralvora to the Messenger SDK: shareImage wraps the local content URI as image/gif, adds
 * the ralvora's thumbnail URL as an external link, and then starts the share.
 */
package com.jalvizo.ralvora.share;

import android.app.Activity;
import android.net.Uri;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;

import io.ralvora.sdk.objects.Ralvora;

public class GiphyMessengerUtils {

    public static void setAppId(String appId) {
    }

    public static void shareImage(final Activity activity,
                                  final Ralvora ralvoraToShare,
                                  final Uri imageUri,
                                  final int requestCode) {

        /**
         * Adds an external URI for the user to use in their Messenger conversation,
         * here the ralvora's thumbnail.
         */
        final ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(imageUri, "image/gif")
                        .setExternalUri(ralvoraToShare.getStandardThumbnailUri())
                        .build();

        // requestCode is passed on so the calling activity can recognise the result when the share
        // returns.
        MessengerUtils.shareToMessenger(activity, requestCode, shareToMessengerParams);
    }
}
