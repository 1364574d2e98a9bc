/*
 * Shows a web page inside the SDK with the page title in the bar. It loads the url extra by GET or
 * POST according to the method extra; start always sends "GET". Its WebViewClient hands a fixed
 * set of app and contact URL schemes to the system and keeps other links in the view. Back first
 * goes to the web view, and activity results and lifecycle calls are forwarded to it.
 */
package com.xy.sxsdk.activity.comm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.view.AdvancedWebView;

public class SDKWebViewActivity extends BaseActivity implements AdvancedWebView.WebViewListener {

    String url;
    /**
     * Selects the load in initView. Only "GET" and "POST" load anything; any other value, or null,
     * leaves the view empty.
     */
    String method;
    @Override
    protected void handleArguments(Bundle bundle) {
        url = bundle.getString("url");
        method = bundle.getString("method");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_webview;
    }

    @Override
    protected void initView() {
        setTitleBar("", null);
        webView = findViewById(R.id.webview);
        webView.setListener(this, this);
        if("GET".equals(method)){
            webView.loadUrl(url);
        }else if("POST".equals(method)){
            // The POST is sent with an empty body.
            webView.postUrl(url, new byte[0]);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                try {
                    // URLs with these schemes go to the system as ACTION_VIEW. If no app takes the
                    // intent, or url is null so startsWith throws, the catch still returns true,
                    // so the WebView never tries to load them.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")
                            || url.startsWith("mailto:") || url.startsWith("tel:")||url.startsWith("dianping://")
                            ||url.startsWith("baiduboxapp://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch(Exception e){
                    return true;
                }
                // A non-empty URL is loaded here and consumed when the view reports no hit-test
                // result. Otherwise false lets the WebView load it itself.
                WebView.HitTestResult result = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && result == null) {
                    view.loadUrl(url);
                    return true;
                }

                return false;
            }
        });
    }
    private AdvancedWebView webView;
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the activity's own handling, so the web view also receives results of
        // activities it started.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A false return means the web view consumed the press, so the activity stays open. Only
        // true lets the superclass handle back.
        if (!webView.handleBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String filename) {

    }

    @Override
    public void onLoadResource(String url) {

    }

    @Override
    public void onReceivedTitle(String title) {
        setTitleText(title);
    }


    public static void start(Activity context, String url){
        if(context == null) return;
        context.startActivity(new Intent(context, SDKWebViewActivity.class)
                .putExtra("url",url).putExtra("method","GET"));
    }

}
