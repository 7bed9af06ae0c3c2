/*
 * Loads the URL handed over by start() into a WebView with JavaScript enabled. start() packs the
 * URL under KEY_EXTRA_URL, and onCreate reads it back.
 */
package nl.tortatia.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.tortatia.android.R;

/**
 * Shows a web page inside the app. Links on the page open in the same view.
 */
public class WebActivity extends BaseToolbarActivity {

    /**
     * Only start() and onCreate use this key, so the two must stay in step.
     */
    private static final String KEY_EXTRA_URL = "key_extra_url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_EXTRA_URL, url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_web);
        setHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_EXTRA_URL));
    }
}
