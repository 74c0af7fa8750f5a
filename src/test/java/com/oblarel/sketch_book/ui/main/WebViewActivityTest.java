/*
 * Checks the in-app web page screen: it shows the title and loads the url passed as extras, steps
 * back through history before closing, asks before proceeding past a certificate error, and
 * intercepts requests to hosts outside the page's own. Each test launches the activity through
 * launch and reaches its WebView by scanning the container, then calls the shadow WebView's client
 * directly.
 */
package com.oblarel.sketch_book.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import com.oblarel.sketch_book.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity launch(String url) {
        // The same two extras the about screen sends, "title" and "url".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "Privacy policy").putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(WebViewActivity activity) {
        // The WebView is a child of llcontainer rather than a view with its own id, so the
        // children are scanned; the test fails if none is a WebView.
        ViewGroup container = activity.findViewById(R.id.llcontainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) return (WebView) container.getChildAt(i);
        }
        throw new AssertionError("no WebView");
    }

    @Test
    public void loadsUrlUnderTitleAndBackStepsHistoryThenCloses() {
        WebViewActivity activity = launch("file:///android_asset/privacyPolicy_en.html");
        WebView web = webView(activity);
        assertEquals("Privacy policy", ((TextView) activity.findViewById(R.id.wev_view_title_tv_title)).getText().toString());
        assertEquals("file:///android_asset/privacyPolicy_en.html", shadowOf(web).getLastLoadedUrl());

        // The shadow WebView keeps no history of its own: two visited pages, as after following a link.
        shadowOf(web).pushEntryToHistory("file:///android_asset/privacyPolicy_en.html");
        shadowOf(web).pushEntryToHistory("file:///android_asset/serviceAgreement_en.html");
        // With two entries, back calls goBack once and leaves one entry, so the screen stays open;
        // the second press finds nothing to go back to and closes it.
        activity.findViewById(R.id.wev_view_title_iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        activity.findViewById(R.id.wev_view_title_iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sslErrorAsksAndProceedsOnlyOnConfirm() {
        WebView web = webView(launch("https://www.vson.example/help"));
        // SslErrorHandler has no public constructor, so the shadow creates one; the SslError
        // argument is null since only the dialog and the handler's calls are checked.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The site's certificate is not valid. Continue?",
                ((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        // Confirming calls proceed and never cancel.
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        assertTrue(shadowOf(handler).wasProceedCalled());
        assertFalse(shadowOf(handler).wasCancelCalled());
    }

    private static WebResourceRequest request(String url) {
        // The proxy answers every call with the parsed Uri, which is what getUrl needs.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void onlyThePageAndRequestsToLegalOrVsonHostsPass() {
        WebView web = webView(launch("file:///android_asset/privacyPolicy_en.html"));
        // null lets the request through; a non-null response replaces it. The loaded page and the
        // vson host pass, and any other host is intercepted.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("file:///android_asset/privacyPolicy_en.html")));
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://www.vson.example/a.js")));
        assertNotNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://cdn.example/a.js")));

        WebView vson = webView(launch("https://www.vson.example/help"));
        // Loading a vson page does not widen the rule: another host is still intercepted.
        assertNotNull(shadowOf(vson).getWebViewClient().shouldInterceptRequest(vson, request("https://cdn.example/a.js")));
    }
}
