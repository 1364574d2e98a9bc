package com.xy.sxsdk.view;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class WebViewBridge {

    WebView webView;

    public WebViewBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * Page scripts call this through the registered bridge to reload the current page.
     */
    @JavascriptInterface
    public void reload() { //js调用，刷新界面
        // Scripts call in on the bridge thread; the WebView only takes calls on its own thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }
}
