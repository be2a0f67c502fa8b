package com.p2p.jed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonParser;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/**
 * Starts the stand-in server for each test and points the JVM's https proxy at it, trusting its
 * certificate, as README's start does; waits on the main looper for Volley's replies; does the
 * browser's part of a payment page; and holds the screen steps that the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.tls().getSocketFactory());
    }

    @After
    public void stopServer() {
        // The app's requests end with the test, as with its process, so no late reply reaches
        // the next test's screens (each test's JedApp starts a queue of its own).
        RequestQueue queue = ReflectionHelpers.getStaticField(VolleyUtils.class, "mQueue");
        queue.cancelAll(request -> true);
        queue.stop();
        // A loading dialog whose reply the test didn't wait for is backed out of, so VolleyUtils
        // holds no dialog of this test's over to the next one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.cancel();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Idles the main looper until the condition holds (Volley delivers there), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets replies already on their way arrive (requests whose effect the screen doesn't show). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> c) {
        return open(c, null);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The payment page that caller opened for a result: the browser's part (payPage), the return
     * URL handed to WebViewActivity's WebViewClient, and its result back to the caller.
     */
    protected static void pay(Activity caller, String op) throws Exception {
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        WebViewActivity web = open(WebViewActivity.class, started.intent);
        String payUrl = JsonParser.parseString(started.intent.getStringExtra("resStr")).getAsJsonObject()
                .get("payUrl").getAsString();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, payPage(payUrl, op));
        assertTrue(web.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /**
     * The browser's part of the gateway page at payUrl: loads it, posts its form with op
     * ("confirm" or "cancel") and returns the return URL it redirects to.
     */
    protected static String payPage(String payUrl, String op) throws Exception {
        String page = get(payUrl);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        Matcher orderNo = Pattern.compile("name=\"orderNo\" value=\"([^\"]+)\"").matcher(page);
        if (!action.find() || !orderNo.find()) fail("no gateway form in " + page);
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("orderNo=" + orderNo.group(1) + "&op=" + op).getBytes(StandardCharsets.UTF_8));
        }
        post.getResponseCode();
        return post.getHeaderField("Location");
    }

    /** The page at url, fetched as the WebView would (through the proxy). */
    protected static String get(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new URL(url).openConnection().getInputStream().transferTo(out);
        return out.toString("UTF-8");
    }
}
