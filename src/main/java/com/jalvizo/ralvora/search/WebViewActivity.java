package com.jalvizo.ralvora.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvizo.ralvora.R;

/**
 * Shows the page whose address the starting intent carries as its data.
 */
public class WebViewActivity extends AppCompatActivity {

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        mWebView = (WebView) findViewById(R.id.web_view);
        // Links open in this web view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getDataString());

        View backButton = findViewById(R.id.web_view_back_button);
        backButton.setOnClickListener(new WebViewBackListener(this));
        backButton.setOnTouchListener(new WebViewTouchListener(this));
    }
}
