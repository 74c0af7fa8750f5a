// Stands in for AgentWeb's WebViewClient (com.just.agentweb): an android.webkit.WebViewClient that
// keeps web pages in the view and, with OpenOtherPageWays.ASK, asks before handing any other link
// to another app.
package com.just.agentweb;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    DefaultWebClient.OpenOtherPageWays openOtherPageWays;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        final Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (openOtherPageWays == null || "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        new AlertDialog.Builder(view.getContext())
                .setMessage(uri.toString())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
