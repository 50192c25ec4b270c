package com.jalvizo.ralvora;

import android.content.Context;

import io.ralvora.sdk.GPHAnalyticsBase;

/**
 * The app's analytics; GPHAnalytics.gi is the base's shared instance.
 */
public class GPHAnalytics extends GPHAnalyticsBase {

    protected GPHAnalytics(Context context) {
        super(context);
    }
}
