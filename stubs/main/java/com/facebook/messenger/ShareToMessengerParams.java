/*
 * A stand-in for Messenger's share SDK, since Messenger is another app: it sends the share to
 * Messenger when that is installed, and opens its store page when not.
 */
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {

    final Uri uri;
    final String mimeType;
    final Uri externalUri;

    private ShareToMessengerParams(Builder builder) {
        uri = builder.uri;
        mimeType = builder.mimeType;
        externalUri = builder.externalUri;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    public static class Builder {

        private final Uri uri;
        private final String mimeType;
        private Uri externalUri;

        private Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public Builder setExternalUri(Uri externalUri) {
            this.externalUri = externalUri;
            return this;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(this);
        }
    }
}
