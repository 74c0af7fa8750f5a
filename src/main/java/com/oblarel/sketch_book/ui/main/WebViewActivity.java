/*
 * Shows one web page, whose address and heading come from the intent extras "url" and "title",
 * inside an AgentWeb view added to llcontainer. Sub-resource requests that fail the ad filter get
 * an empty response, and certificate errors are left to the user through a dialog. agentWeb is
 * created only in initData, yet the back, key, pause, resume and destroy overrides all use it, so
 * they rely on initData having run first.
 */
package com.oblarel.sketch_book.ui.main;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.util.AdBlockUrlFilter;
import com.oblarel.sketch_book.widget.dialog.ConfirmDialog;

public class WebViewActivity extends BaseActivity
{

   
    private AgentWeb agentWeb;

    @BindView(R.id.wev_view_title_tv_title)
    TextView titleViewTitle;
    
   private ConstraintLayout container;
    @Override
    public int getLayoutId()
    {
        return R.layout.activity_web_view;
    }

    @Override
    public int getTitleBarId()
    {
        return 0;
    }

    /**
     * The back icon steps back through web history before leaving, while the right icon closes the
     * screen whatever the history.
     */
    @OnClick({R.id.wev_view_title_iv_back,R.id.wev_view_title_iv_right})
    protected void onTitleIconClick(View view) {

        switch (view.getId()) {
            case R.id.wev_view_title_iv_back:
                onBackPressed();
                break;
            case R.id.wev_view_title_iv_right:
                finish();
                break;
            default:
                break;
        }

    }
    @Override
    public void initData()
    {
        titleViewTitle.setText(getIntent().getStringExtra("title"));

        container = findView(R.id.llcontainer);
        String url = getIntent().getStringExtra("url");
        
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .setWebChromeClient(new WebChromeClient(){
                    @Override
                    public View getVideoLoadingProgressView() {//视频播放时的loading
                        return super.getVideoLoadingProgressView();
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // These settings are applied each time a page title arrives, so they take
                        // effect for the page already loading and for later ones.
                        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        view.getSettings().setDomStorageEnabled(true);
                        view.getSettings().setJavaScriptEnabled(true);
                    }

                })
                .setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }

                    // Ask the user whether to continue despite the certificate error
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The handler is held until the user chooses. Confirm lets the load
                        // continue, and cancel stops it.
                        showMessageDialogWithListener(getString(R.string.notification_error_ssl_cert_invalid), new ConfirmDialog.DialogListener() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                handler.proceed();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                handler.cancel();
                            }
                        });
                    }

                    // Requests are answered with an empty response unless the request is the page itself,
                    // passes the filter or goes to a vson host
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        String requestUrl = request.getUrl().toString();
                        // url is the starting address from the intent, so only an exact match is
                        // exempt, and redirects or other pages on the same site must pass the
                        // filter. String.valueOf turns a null host into "null", which keeps
                        // contains from throwing.
                        if(requestUrl.equals(url)||AdBlockUrlFilter.isLegalUrl(requestUrl)||String.valueOf(request.getUrl().getHost()).contains("vson")){
                            return super.shouldInterceptRequest(view, request);
                        }
                        // A response with null MIME type, encoding and data gives the page nothing
                        // for that resource, so the request is blocked.
                        return new WebResourceResponse(null,null, null);
                    }
                })
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url);
    }

    @Override
    public void onBackPressed() {
        // back() returns true when AgentWeb itself went back in history. Only when it did not does
        // the activity handle back normally.
        if (!agentWeb.back()) {
            super.onBackPressed();
        }
    }
    private void clearCache(WebView webView) {

        // deleteAllData clears web storage for every origin in the app, not just this page, while
        // the cache mode change affects only the given view.
        WebStorage.getInstance().deleteAllData();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    }
    @Override
    protected void onDestroy() {
        // The web view is torn down before the activity's own destroy runs.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the first chance at each key, and unhandled keys fall through to the
        // default handling.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void initViews()
    {

    }

    @Override
    public void initListeners()
    {

    }
}
