/*
 * Opens SDKWebViewActivity and AgreementActivity on the real AdvancedWebView. Robolectric's
 * WebView fetches nothing, so the static load helper plays each page: it reads the address over
 * HTTP or from assets, then calls the view's own clients in the order a real load would. The tests
 * check GET and POST starts, the title bar filled from the page's title, app-scheme links handed
 * to the system, and back stepping through page history before closing. They also check the
 * agreement result codes, which returnResult passes back to host.
 */
package com.xy.sxsdk.activity.comm;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.view.AdvancedWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page screens on the real AdvancedWebView; the backend stand-in serves the pages. */
public class WebPagesTest extends SdkTest {

    /** Robolectric's WebView has no postUrl of its own: this one notes the address. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Holds the address of the last postUrl call and stays null if postUrl is never called.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url;
        }
    }

    /**
     * What the real view does with a page (Robolectric's loads none): fetch it, then call the view's
     * own clients: an error, or started, the page's title, finished.
     */
    static void load(Activity screen, String url, String method) {
        WebView view = screen.findViewById(R.id.webview);
        ShadowWebView shadow = Shadow.extract(view);
        String html;
        try {
            InputStream in;
            if (url.startsWith("file:///android_asset/")) {
                in = screen.getAssets().open(url.substring(22));
            } else {
                // For status codes of 400 and above the error stream is read instead, so an error
                // body still becomes a page rather than throwing.
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod(method);
                in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            }
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any IOException, such as a refused connection or a missing asset, is reported to the
            // view client as ERROR_CONNECT and ends the load with no history entry and no started
            // or finished calls.
            shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return;
        }
        // The history entry is pushed before the callbacks so that, in the back test, getUrl and
        // onBackPressed see the pages in load order.
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().onPageStarted(view, url, null);
        // The non-greedy match takes the first title only, and without DOTALL a title spanning
        // lines is not found. With no match, onReceivedTitle is never called and the bar keeps its
        // old text.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        if (title.find()) shadow.getWebChromeClient().onReceivedTitle(view, title.group(1));
        shadow.getWebViewClient().onPageFinished(view, url);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.all_title_name)).getText().toString();
    }

    private static ShadowWebView web(Activity a) {
        return Shadow.extract(a.findViewById(R.id.webview));
    }

    @Test
    public void startLoadsThePageByGetAndItsTitleFillsTheBar() {
        SDKWebViewActivity.start(host, ApiConfig.getRelProtocolUrl());
        SDKWebViewActivity page = next(host, SDKWebViewActivity.class);
        // start loads by GET through loadUrl, so the shadow records the address as the last loaded
        // URL.
        assertEquals(ApiConfig.getRelProtocolUrl(), web(page).getLastLoadedUrl());
        load(page, web(page).getLastLoadedUrl(), "GET");
        assertEquals("账户关联协议", title(page));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void postIntentPostsThePage() {
        String url = ApiConfig.getAgreementUrlType2();
        SDKWebViewActivity page = Robolectric.buildActivity(SDKWebViewActivity.class,
                new Intent(host, SDKWebViewActivity.class).putExtra("url", url).putExtra("method", "POST")).setup().get();
        // A POST intent goes through postUrl only, so loadUrl is never called and the last loaded
        // URL stays null.
        assertNull(web(page).getLastLoadedUrl());
        assertEquals(url, ((PostingWebView) web(page)).posted);
        load(page, url, "POST");
        assertEquals("借款合同", title(page));
    }

    @Test
    public void appSchemesGoToTheSystemLinksStayAndBackGoesBackInThePageFirst() {
        SDKWebViewActivity.start(host, ApiConfig.getRelProtocolUrl());
        SDKWebViewActivity page = next(host, SDKWebViewActivity.class);
        WebView view = page.findViewById(R.id.webview);
        load(page, ApiConfig.getRelProtocolUrl(), "GET");
        WebViewClient client = web(page).getWebViewClient();
        // Covers two app schemes and tel with and without slashes. Each must be claimed (true) and
        // produce exactly one ACTION_VIEW intent carrying the same address.
        for (String app : new String[]{"weixin://dl/pay", "alipays://platformapi/startapp", "tel://95588", "tel:95588"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, app));
            Intent sent = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(app, sent.getDataString());
        }
        // a web link is left to the view, which loads it itself
        assertFalse(client.shouldOverrideUrlLoading(view, ApiConfig.getCardLimitUrl()));
        // Returning false starts no activity, so no intent is queued.
        assertNull(shadowOf(page).getNextStartedActivity());
        load(page, ApiConfig.getCardLimitUrl(), "GET");
        assertEquals("支持银行列表", title(page));
        // Two loads left two history entries, so the first back steps back in the page and leaves
        // the screen open, and the second finishes it.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(ApiConfig.getRelProtocolUrl(), view.getUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * -99 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a callback that never ran cannot
     * pass either assertion.
     */
    int result = -99;

    /** Opens the agreement page for url as the screens do; the caller's callback keeps the result. */
    private AgreementActivity agreement(String url) {
        AgreementActivity.start(host, url, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                result = resultCode;
            }
        });
        AgreementActivity page = next(host, AgreementActivity.class);
        // The agreement screen starts a GET itself, and load plays that fetch so the title or
        // error callbacks fire.
        load(page, web(page).getLastLoadedUrl(), "GET");
        return page;
    }

    private void returnResult(Activity page) {
        assertTrue(page.isFinishing());
        // receiveResult hands the page's finish result to host, which runs the callback registered
        // by start.
        shadowOf(host).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void agreementAcceptGivesOkWithTheTitleOfThePage() {
        AgreementActivity page = agreement(ApiConfig.getRegisterProtocolUrl());
        assertEquals("用户注册协议", title(page));
        page.findViewById(R.id.btn_next).performClick();
        returnResult(page);
        assertEquals(Activity.RESULT_OK, result);
    }

    @Test
    public void agreementLoadErrorShowsTheAssetPageAndBackCancels() throws IOException {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the fetch fails with an IOException.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AgreementActivity page = agreement("http://127.0.0.1:" + closedPort + "/protocol.jsp");
        // The error callback makes the screen load the bundled error page instead.
        assertEquals("file:///android_asset/networkerror.html", web(page).getLastLoadedUrl());
        load(page, web(page).getLastLoadedUrl(), "GET");
        assertEquals("网络异常", title(page));
        // Leaving through the back link in the title bar sets RESULT_CANCELED.
        page.findViewById(R.id.all_title_goback_linlay).performClick();
        returnResult(page);
        assertEquals(Activity.RESULT_CANCELED, result);
    }
}
