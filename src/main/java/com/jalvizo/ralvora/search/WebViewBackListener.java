/*
 * Back button for the web view screen that steps back through web history and leaves the activity
 * through onBackPressed once there is none.
 */
package com.jalvizo.ralvora.search;

import android.view.View;

class WebViewBackListener implements View.OnClickListener {
    /**
     * Reads mWebView from this activity when clicked, so the web view must already exist by then.
     */
    final WebViewActivity activity;

    WebViewBackListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // go back in web view
        if (activity.mWebView.canGoBack()) {
            activity.mWebView.goBack();
        } else {
            activity.onBackPressed();
        }
    }
}
