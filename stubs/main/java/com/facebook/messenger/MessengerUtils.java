/*
 * A stand-in for Messenger's share SDK, since Messenger is another app: it sends the share to
 * Messenger when that is installed, and opens its store page when not.
 */
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        try {
            activity.getPackageManager().getApplicationInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        if (params.externalUri != null) {
            intent.putExtra(Intent.EXTRA_TEXT, params.externalUri.toString());
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
