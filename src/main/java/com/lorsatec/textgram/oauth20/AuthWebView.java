/*
 * Shows an OAuth authorization page in a dialog fragment's WebView and reports what happens
 * through OnOauthListener. The constructor supplies the page URL and a callback prefix, and
 * onActivityCreated loads the page once the view exists. refershHandler can also swap in a new URL
 * later. The inner WebViewClient watches each navigation: a URL starting with the callback prefix,
 * or the first page start containing "?#&openid=", is passed to the listener and closes the
 * dialog, and load errors are reported and also close it. Any dismissal also runs onDismiss, which
 * reports a 400 "cancel" error, so a listener can receive that after a success callback as well.
 */
package com.lorsatec.textgram.oauth20;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.utils.Trace;
import com.wcw.utlis.Tools;

/**
 * 授权WebView类
 */
public class AuthWebView extends DialogFragment {

    private WebView webView;
    private String mUrl;// webview加载url
    private View mProgress;
    private OnOauthListener mListener;// 监听web加载生命周期

    /**
     * @param callback :用于捕获callback回调
     * @param listener 授权接口
     */
    public AuthWebView(String url, String callback, OnOauthListener listener) {
        // An empty URL leaves mUrl null, so onActivityCreated skips loading until refershHandler
        // supplies one.
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
        }
        this.callback = callback;
        this.mListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            // Runs on every dismissal, including the header close button and the dismissals after
            // a callback or error.
            mListener.onReceivedError(400, "cancel", "");
        }
    }

    /**
     * The page-load checks below call startsWith on this prefix, so it must be non-null before the
     * page starts loading.
     */
    String callback = null;
    String sns = null;

    public AuthWebView() {
        if (getActivity() != null) {
            if (!Tools.os.networkDetect(getActivity().getApplication())) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_auth_webview, container, false);
        webView = (WebView) v.findViewById(R.id.auth_webview);
        // Clearing the cache and disabling it makes the authorization page come from the network
        // each time, rather than from an earlier session.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mProgress = v.findViewById(R.id.progress);
        View headerLeft = v.findViewById(R.id.header_left);
        headerLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AuthWebView.this.dismiss();
            }
        });

        View layout = (View) v.findViewById(R.id.myheader);
        Tools.ui.fitViewByWidth(getActivity().getApplicationContext(), layout, 640, 99, 640);
        int left = Tools.ui.fitPixels(getActivity().getApplicationContext(), 12, 640);
        int top = Tools.ui.fitPixels(getActivity().getApplicationContext(), 13, 640);
        int bottom = Tools.ui.fitPixels(getActivity().getApplicationContext(), 15, 640);
        int right = left;
        layout.setPadding(left, top, right, bottom);

        return v;
    }

    public void showDialog(Activity activity) {
        try {
            // Requires a FragmentActivity. Any exception, including a failed cast, is logged and
            // swallowed, and the dialog is then not shown.
            this.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            Trace.log("LorsatecDialog exception...!");
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Loads the page only when a URL was given, because webView exists by this point but mUrl
        // may be null.
        if (!TextUtils.isEmpty(mUrl)) {
            setUpWebView();
        }
    }

    /**
     * configation the webview
     */
    private void setUpWebView() {

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript is switched on for the authorization page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);

        // 设置 oauth客户端
        webView.setWebViewClient(new OAuthWebViewClient());

        // 加载授权页面
        webView.loadUrl(mUrl);

    }

    /**
     * 隐藏progressbar
     */
    private final void hideProgressBar() {
        // Checking isShown avoids setting a visibility that is already in place.
        if (mProgress != null && mProgress.isShown()) {
            mProgress.setVisibility(View.GONE);
        }
    }

    private class OAuthWebViewClient extends WebViewClient {
        /**
         * Makes the openid branch fire only once per client. setUpWebView installs a new client
         * each time it is called, which resets this.
         */
        private boolean flag;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // On a callback URL, the listener receives the full URL, loading stops and the dialog
            // closes. Returning true stops the WebView from loading that URL.
            if (url.startsWith(callback)) {

                mListener.onPageLoad(url);

                view.stopLoading();
                try {
                    AuthWebView.this.dismiss();
                } catch (Exception e) {
                    Trace.log("OAuthWebViewClient dismiss exception!");
                }
                return true;
            }
            // Any other URL is loaded explicitly into the same view, so links stay inside the
            // dialog.
            view.loadUrl(url);
            return false;

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the request instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Fires for the first page start whose URL contains this marker. The listener gets the
            // URL and the dialog closes.
            if (!flag && url.contains("?#&openid=")) {
                flag = true;
                mListener.onPageBegin(url);
                view.stopLoading();
                try {
                    AuthWebView.this.dismiss();
                } catch (Exception e) {
                    Trace.log("OAuthWebViewClient dismiss exception!");
                }
            }
            // Also catches callback URLs at page start. Unlike shouldOverrideUrlLoading, this
            // branch stops loading but does not dismiss.
            if (url.startsWith(callback)) {
                mListener.onPageLoad(url);
                view.stopLoading();
            }
            // 页面开始加载时显示progressbar
            if (mProgress != null && !mProgress.isShown()) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Reports the error, hides the progress view, then closes the dialog, which also
            // triggers the cancel report in onDismiss.
            mListener.onReceivedError(errorCode, description, failingUrl);
            hideProgressBar();
            try {
                AuthWebView.this.dismiss();
            } catch (Exception e) {
                Trace.log("AuthWebView onReceivedError!");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mListener.onPageFinished(url);
            hideProgressBar();

        }

    }

    /**
     * A message whose obj is a String URL replaces mUrl and reloads it. webView must already
     * exist, so messages must come after onCreateView. The no-argument Handler binds to the looper
     * of the thread that creates this fragment.
     */
    public Handler refershHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                mUrl = (String) msg.obj;
                setUpWebView();
            }
        }
    };

}
