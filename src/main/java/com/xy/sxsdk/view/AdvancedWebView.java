/*
 * Configures itself in every constructor and keeps its own WebViewClient and WebChromeClient
 * installed. An outside client passed to setWebViewClient is only stored and asked about URL
 * overriding. Page start, finish, error, resource, title and download events go to the single
 * listener given to setListener. A page's file input opens a picker through that listener's
 * activity, and the activity must pass its result back through onActivityResult. The host calls
 * handleBackPressed on back and onDestroy when closing.
 */
package com.xy.sxsdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with JavaScript, DOM storage and asset pages on, that reports page events to one
 * WebViewListener, picks files for upload forms and goes back through its history.
 * A WebViewClient set from outside still gets the navigations; the listener keeps its events.
 */
public class AdvancedWebView extends WebView {

    public interface WebViewListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadStart(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String filename);

        void onLoadResource(String url);

        void onReceivedTitle(String title);
    }

    /**
     * Name under which page scripts reach WebViewBridge, e.g. sxsdk.reload().
     */
    private static final String BRIDGE_NAME = "sxsdk";
    /**
     * The host's onActivityResult must pass this code through unchanged; results with other codes
     * are ignored.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Activity activity;
    private WebViewListener listener;
    private WebViewClient customWebViewClient;
    /**
     * Callback of the page's open file chooser; at most one is pending at a time.
     */
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        // In the layout editor's preview the view is only drawn, so no settings, bridge or clients
        // are installed.
        if (isInEditMode()) return;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File access lets file and asset pages load in this view.
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Every page loaded in this view can call WebViewBridge under this name.
        addJavascriptInterface(new WebViewBridge(this), BRIDGE_NAME);
        // The super calls bypass the overridden setWebViewClient below, which would only store the
        // client.
        super.setWebViewClient(new InnerWebViewClient());
        super.setWebChromeClient(new InnerWebChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (listener != null) {
                    // The listener takes contentLength before mimetype, in a different order from
                    // DownloadListener, and also gets a file name guessed from the URL and
                    // headers.
                    listener.onDownloadStart(url, userAgent, contentDisposition, contentLength, mimetype,
                            URLUtil.guessFileName(url, contentDisposition, mimetype));
                }
            }
        });
    }

    /**
     * The activity starts the file picker and hands its result back through onActivityResult.
     */
    public void setListener(Activity activity, WebViewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Kept and asked first for every navigation; the view's own client stays installed.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // Only this client's shouldOverrideUrlLoading is ever called; its other callbacks are not
        // forwarded.
        customWebViewClient = client;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null) return;
        // parseResult gives null when the picker was cancelled, which tells the page nothing was
        // chosen. The callback is then cleared so the next chooser starts fresh.
        fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        fileCallback = null;
    }

    /**
     * Goes one page back when it can. True means there was no page to go back to, so the caller
     * may close.
     */
    public boolean handleBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onDestroy() {
        // Loading is stopped and the view is detached from its parent before destroy, which
        // expects the view to be out of the hierarchy.
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    private class InnerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without an outside client this returns false, so the WebView loads every URL itself.
            return customWebViewClient != null && customWebViewClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) listener.onPageError(errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (listener != null) listener.onLoadResource(url);
        }
    }

    private class InnerWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (listener != null) listener.onReceivedTitle(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (activity == null) return false;
            // A chooser that is still open gets null, so its page is not left waiting when the new
            // one takes over.
            if (fileCallback != null) fileCallback.onReceiveValue(null);
            fileCallback = filePathCallback;
            try {
                // The intent comes from the page's own chooser parameters, such as its accepted
                // types.
                activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_PICKER);
            } catch (Exception e) {
                // When no picker can be started, returning false hands the input back to the
                // WebView's default handling.
                fileCallback = null;
                return false;
            }
            return true;
        }
    }
}
