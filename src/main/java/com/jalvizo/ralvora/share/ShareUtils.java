package com.jalvizo.ralvora.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Utilities used for sharing Gifs/Stickers.
 */
public class ShareUtils {

    /**
     * Check if an app is installed and enabled.
     * @param packageName package name of the app
     * @return true if the app is installed and enabled.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        boolean installed =false;
        final PackageManager pm = context.getPackageManager();

        try {
            // Flag 0 asks for no extra metadata. An unknown package throws NameNotFoundException,
            // which is caught below and gives false. Installed but disabled apps also give false.
            final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            installed = info.enabled;

        } catch (Exception e) { }
        return installed;
    }

    public static void saveToClipboard(String urlToSave, Context mContext) {
        final ClipboardManager clipboard = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "Giphy" is only the clip's label. The clip text is urlToSave.
        final ClipData clip = ClipData.newPlainText("Giphy", urlToSave);
        clipboard.setPrimaryClip(clip);
    }

}
