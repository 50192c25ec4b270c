package com.jalvizo.ralvora.share;

import android.content.Context;
import android.net.Uri;

import io.ralvora.sdk.objects.Ralvora;

/**
 * Basic interface for managers used to Share content.
 *
 */
public interface BaseShareManager {
    void share(Ralvora gifToShare, Uri imageUri, Context applicationContext);
    /**
     * This variant shares a link or URL string instead of an attached file. Some implementations
     * always throw here.
     */
    void share(String deepLink, Context applicationContext);
}
