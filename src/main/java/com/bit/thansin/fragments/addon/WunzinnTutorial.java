/*
 * Shows a bundled HTML tutorial in a WebView under a toolbar, with a progress bar that tracks each
 * page load. When a load fails, the WebView client swaps in a bundled error page and remembers the
 * failing URL. Page script can call Android.ReloadPage, which sends a local broadcast with action
 * "remote" and message "change". The receiver registered in onCreate catches it and reloads the
 * remembered URL. The receiver must stay registered from onCreate until onDestroy so that this
 * round trip works.
 */
package com.bit.thansin.fragments.addon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bit.thansin.R;

public class WunzinnTutorial extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Context appContext;
    /**
     * Written only by onReceivedError with the URL that failed, so it is null until the first load
     * error.
     */
    private String currentUrl;
    /**
     * Asset URL loaded once in onCreate; later pages come from links followed inside the WebView.
     */
    private String tutorialUrl = "file:///android_asset/tutorial.html";
    private BroadcastReceiver reloadReceiver;

    public void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.part_custom_actionbar);
        getSupportActionBar().setElevation(0);
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wunzinn_tutorial);
        appContext = getApplicationContext();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initActionBar();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //webView settings
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultFontSize(14);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(tutorialUrl);
        // Page script reaches the handler as window.Android, and only its @JavascriptInterface
        // methods can be called.
        webView.addJavascriptInterface(new JavaScriptHandler(this), "Android");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // Passing true also deletes the disk cache, not just the in-memory one.
        webView.clearCache(true);

        // Reloads the last failed page when the page script asks for it
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                // Only the "change" message triggers a reload, matched regardless of case; other
                // messages on the "remote" action are ignored.
                if(message.equalsIgnoreCase("change")) {
                    webView.loadUrl(getCurrentUrl());
                }
            }
        };

        // The action "remote" matches the intent built in JavaScriptHandler.ReloadPage.
        // LocalBroadcastManager.getInstance returns one shared instance per process, so the
        // unregister in onDestroy reaches the same manager even though it passes the activity
        // instead of the application context.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("remote"));



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the receiver stops a reload broadcast from reaching the WebView of a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes the activity, but the item is still passed to the superclass.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar is shown on every page start and hidden on finish, so it also appears for
            // the error page and for followed links.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error page is loaded first and the failing URL is stored afterwards, so a reload
            // request later retries the page that failed, not error.html.
            webView.loadUrl("file:///android_asset/error.html");
            setCurrentUrl(failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // WebView reports progress from 0 to 100, which matches the bar's default maximum.
            progressBar.setProgress(progress);
        }

    }

    public class JavaScriptHandler {
        WunzinnTutorial owner;
        public JavaScriptHandler(WunzinnTutorial owner) {
            this.owner = owner;
        }

        @JavascriptInterface
        public void ReloadPage() {
            // JavaScript interface methods run on a WebView background thread, while
            // LocalBroadcastManager delivers to receivers on the main thread. Sending a broadcast
            // therefore moves the loadUrl call onto the thread where WebView calls must run.
            Intent reload = new Intent("remote");
            reload.putExtra("message", "change");
            LocalBroadcastManager.getInstance(owner.getApplicationContext()).sendBroadcast(reload);
        }
    }
}
