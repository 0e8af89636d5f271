/*
 * Hosts a single WebView page under a toolbar, with a progress bar fed by two clients. The chrome
 * client sets the bar's percentage, and PageClient shows the bar when a page starts and hides it
 * when the page ends. All navigation passes through PageClient, which keeps web links in this
 * WebView and hands every other scheme to the system. Back steps through the WebView's history
 * first and closes the screen only when there is none left.
 */
package com.bit.thansin.fragments.addon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bit.thansin.R;

/**
 * The in-app web page for the top-up flows (Telenor bill page, MyKyat payment page): loads the
 * full URL given in the String extra "data" in a WebView. http(s) links stay in the page; other
 * schemes (tel:, sms:, market: …) go to the app that handles them.
 */
public class WebCall extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the tutorial layout, which must provide the toolbar, progressBar and webView ids
        // looked up below.
        setContentView(R.layout.activity_wunzinn_tutorial);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow closes the screen at once, while the Back key first steps through web
        // history.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // progress runs from 0 to 100, which matches a ProgressBar's default maximum of
                // 100.
                progressBar.setProgress(progress);
            }
        });

        String url = getIntent().getStringExtra("data");
        // A null or empty extra closes the screen at once, so no blank page is shown.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back one page at a time; for example, after two pages inside the flow, the screen
        // closes on the third press of Back.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the action bar home item too, so both the arrow and the home item finish the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
            } else {
                try {
                    // With no app for the scheme, startActivity throws; the error is only printed
                    // and the current page stays.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns true for every URL, so the WebView never follows a link by itself; each one
            // is either loaded above or handed off.
            return true;
        }
    }
}
