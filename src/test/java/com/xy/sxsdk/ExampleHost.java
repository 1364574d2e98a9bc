package com.xy.sxsdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: starts the SDK as a host app does (SdkTest: the backend stand-in on a free
 * port, ApiConfig.aesKey/aesIv, SdkMgr.init, SdkMgr.setModeType("http://127.0.0.1:PORT/"), a host
 * activity), calls SdkMgr.start with the JSON params of the file named by -Dparams and prints the
 * screen that opened with its visible texts, or the toast. Surefire's default name patterns leave
 * it out of `mvn test`; run it by name:
 * <pre>mvn -B -ntp test -Dtest=ExampleHost -Dparams=src/test/resources/example/known.json</pre>
 * An "example_member" object in the params ({"password", optional "name", "certid", "card"}) is
 * taken out before the start: the backend first registers mobiletelephone with it (real-named with
 * name and certid, account opened with a card too).
 */
public class ExampleHost extends SdkTest {

    @Test
    public void start() throws Exception {
        String file = System.getProperty("params");
        if (file == null) throw new IllegalArgumentException("give the params file: -Dparams=PATH");
        JSONObject params = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONObject m = (JSONObject) params.remove("example_member");
        if (m != null) {
            backend.addMember(params.getString("mobiletelephone"), m.getString("password"),
                    m.optString("name", null), m.optString("certid", null), m.optString("card", null));
        }
        SdkMgr.start(host, params);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        if (started[0] == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        String name = started[0].getComponent().getClassName();
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started[0]).setup().get();
        StringBuilder out = new StringBuilder("screen: " + name + "\n" + texts(screen.getWindow().getDecorView()));
        View web = screen.findViewById(R.id.webview);
        if (web instanceof WebView) {
            // Robolectric's WebView loads nothing: the page it was given is fetched and its text shown
            String url = shadowOf((WebView) web).getLastLoadedUrl();
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            out.append("web page ").append(url).append(":\n")
                    .append(page.replaceAll("<[^>]*>", " ").replaceAll(" +", " ").trim()).append('\n');
        }
        System.out.print(out);
    }
}
