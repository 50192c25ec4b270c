/*
 * Shares a ralvora's GIF into a text-messaging app through a chooser. The intent always carries
 * the content URI as image/gif. On KitKat and later it is pinned to the device's default SMS
 * package; on older releases it is left open and given a read grant instead.
 */
package com.jalvizo.ralvora.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.jalvizo.ralvora.R;

import io.ralvora.sdk.objects.Ralvora;

/**
 * Manages sharing a Gif/Sticker to SMS.
 */
public class MessageShareManager implements BaseShareManager {
    private static MessageShareManager instance;

    public MessageShareManager() {}

    public static MessageShareManager getInstance() {
        if (instance == null) {
            instance = new MessageShareManager();
        }
        return instance;
    }


    @Override
    public void share(Ralvora mGifToShare, Uri imageUri, Context mContext) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/gif");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Telephony.Sms.getDefaultSmsPackage exists only from KitKat on, which is why the
            // version check guards this call.
            final String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
            intent.setPackage(defaultSmsPackageName);
            mContext.startActivity(Intent.createChooser(intent,
                    mContext.getString(R.string.share_gif)));

        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(Intent.createChooser(intent,
                    mContext.getString(R.string.share_gif)));
        }
    }


    /**
     * Only the media overload is usable; this one always throws.
     */
    @Override
    public void share(String deepLink, Context mContext) {
        /*
            Because we're attaching media to this message.  We don't have "deepLinks" here.
         */
        throw new RuntimeException("ImageUriInfo not allowed here.");
    }
}
