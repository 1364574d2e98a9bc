/*
 * Shows an agreement page in an AdvancedWebView and reports the user's choice to the caller as an
 * activity result. start launches it through BaseActivity.startActivityForResult, passing the url
 * as a parameter and the caller's callback. The confirm button returns RESULT_OK and back returns
 * RESULT_CANCELED; both finish the screen. Page titles become the bar title, and the web view is
 * paused, resumed and destroyed along with the activity.
 */
package com.xy.sxsdk.activity.comm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.view.AdvancedWebView;

/**
 * 协议的webView
 */
public class AgreementActivity extends BaseActivity {

    String url;
    AdvancedWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_agreement;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        url = bundle.getString("url");
    }

    /**
     * Back reports RESULT_CANCELED, with the launch intent as data, and finishes. It still returns
     * the superclass's answer.
     */
    @Override
    protected boolean shouldInterceptBack() {
        setResult(RESULT_CANCELED,getIntent());
        finish();
        return super.shouldInterceptBack();
    }

    @Override
    protected void initView() {
        setTitleBar("", null);
        webView = findViewById(R.id.webview);
        webView.setListener(AgreementActivity.this, new AdvancedWebView.WebViewListener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                Logs.i("webview onPageStarted->"+url);
            }

            @Override
            public void onPageFinished(String url) {

            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                // A page error replaces the content with the bundled networkerror.html asset.
                Logs.i("webview onPageError->"+errorCode+";"+description+";"+failingUrl);
                webView.loadUrl("file:///android_asset/networkerror.html");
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
        });
        // Loaded after the listener is attached, so the first page's start, error and title events
        // reach it.
        webView.loadUrl(url);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is the only path in this class that reports RESULT_OK. It returns
                // the launch intent as data.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is resumed after the activity's own onResume and paused before the
        // activity's onPause.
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

    public static void start(Activity context, String url, ActivityResultCallback callback){
        if(context == null) return;
        BaseActivity.startActivityForResult(context,AgreementActivity.class, new HashMapParams()
                .add("url",url),callback);
    }
}
