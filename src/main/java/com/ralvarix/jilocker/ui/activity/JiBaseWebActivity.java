/*
 * Configures a WebView for the in-app browser and forwards its client and chrome events to one
 * listener set by the subclass. initWebViewData installs both clients, and each forwards only when
 * a listener is set, so events before setOnWebViewListener are dropped and URL loading then stays
 * in the WebView. useOSBrowser hands a link to another app instead.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvarix.jilocker.utils.JiLog;

/**
 * The base of the in-app browser: sets up the WebView and hands its events to an OnWebViewListener.
 */
public class JiBaseWebActivity extends JiBaseActivity {
    private static final String TAG = JiBaseWebActivity.class.getSimpleName();

    /**
     * Read by the clients at each event, so a listener set after initWebViewData still takes
     * effect, and setting null stops forwarding.
     */
    private OnWebViewListener mOnWebViewListener;

    public interface OnWebViewListener {
        void onProgressChanged(WebView view, int newProgress);

        void onReceivedTitle(WebView view, String title);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        mOnWebViewListener = listener;
    }

    protected void initWebViewData(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage on; the wide viewport with overview mode makes pages laid out
        // for wider screens fit the width on load.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false lets the WebView load the URL itself; true, returned by the listener,
                // means the listener handled it and the WebView does not load it.
                return mOnWebViewListener != null && mOnWebViewListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mOnWebViewListener != null) {
                    mOnWebViewListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mOnWebViewListener != null) {
                    mOnWebViewListener.onPageFinished(view, url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mOnWebViewListener != null) {
                    mOnWebViewListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mOnWebViewListener != null) {
                    mOnWebViewListener.onReceivedTitle(view, title);
                }
            }
        });
    }

    // Opens the page in the system browser.
    protected void useOSBrowser(String url) {
        try {
            // Throws ActivityNotFoundException when no app handles the URI; it is caught and only
            // logged, so nothing visible happens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            JiLog.error(TAG, "no browser for " + url);
        }
    }
}
