/*
 * Wraps a WebView that only create builds: it fills its parent, has JavaScript and DOM storage on,
 * and gets an inner YoutubeWebClient and a WebChromeClient. Both forward to the single WebObserver
 * set with setWebObserver. The chrome client reports load progress, and the page client reports
 * start (1), finish (2) and main-frame errors (3) with their description. Events that arrive while
 * no observer is set are dropped.
 */
package com.prisario.music.model.youtube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView of the YouTube screen: JavaScript on, links open inside it, and its load progress and
 * state (1 started, 2 finished, 3 failed) reported to a WebObserver.
 */
public class YoutubeWebView extends WebView {

    public interface WebObserver {
        void onProgressChanged(int progress);

        void onStateChanged(int type, String error);
    }

    /**
     * Created along with the view, so getYoutubeWebClient returns the same client that create
     * installs.
     */
    private final YoutubeWebClient client = new YoutubeWebClient();
    private WebObserver observer;

    private YoutubeWebView(Activity activity) {
        super(activity);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static YoutubeWebView create(Activity activity) {
        YoutubeWebView view = new YoutubeWebView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.setWebViewClient(view.client);
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (view.observer != null) {
                    view.observer.onProgressChanged(progress);
                }
            }
        });
        return view;
    }

    public void setWebObserver(WebObserver observer) {
        this.observer = observer;
    }

    public YoutubeWebClient getYoutubeWebClient() {
        return client;
    }

    private void notifyState(int type, String error) {
        if (observer != null) {
            observer.onStateChanged(type, error);
        }
    }

    /**
     * Turns the page events into the observer's states; only a failure of the page itself, not of
     * one of its parts, counts as failed.
     */
    public class YoutubeWebClient extends WebViewClient {

        /**
         * Loads through the outer view, so this page's events come back to this client.
         */
        public void loadUrl(String url) {
            YoutubeWebView.this.loadUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            notifyState(1, null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            notifyState(2, null);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                // getDescription gives a CharSequence; String.valueOf turns it into the observer's
                // text.
                notifyState(3, String.valueOf(error.getDescription()));
            }
        }
    }
}
