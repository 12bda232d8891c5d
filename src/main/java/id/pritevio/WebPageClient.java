/*
 * Page client for WebViewActivity that ties loading state to the activity's refresh layout and web
 * view. onPageStarted hides the page and shows the spinner, and onPageFinished posts
 * ShowContentRunnable to reverse that 100 ms later. Load errors appear in a dialog whose OK button
 * cancels it. HTTP auth challenges from the app's own host are answered with the activity's
 * username and token. Link clicks are routed: three known app-host paths open native screens,
 * other app-host links load in place, and links to any other host go to an external viewer.
 */
package id.pritevio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.pritevio.data.AppUtil;

class WebPageClient extends WebViewClient {

    final WebViewActivity activity;
    /**
     * A bare host name, because it is compared with Uri.getHost() and prefixed to paths.
     */
    final String appHost;

    WebPageClient(final WebViewActivity webPageActivity, final String appHost) {
        this.activity = webPageActivity;
        this.appHost = appHost;
    }

    @Override
    public void onPageFinished(final WebView webView, final String pageUrl) {
        super.onPageFinished(webView, pageUrl);
        // new Handler() binds to the looper of the thread calling onPageFinished, so the runnable
        // later runs on that same thread.
        new Handler().postDelayed(new ShowContentRunnable(this), 100L);
    }

    @Override
    public void onPageStarted(final WebView webView, final String pageUrl, final Bitmap bitmap) {
        // During a pull-to-refresh the spinner is already on, so the page stays visible instead of
        // being hidden.
        if (!this.activity.refreshLayout.isRefreshing()) {
            this.activity.webView.setVisibility(View.GONE);
            this.activity.refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.activity);
        // For example, errorCode -2 gives the title "Error -2", and WebView's description becomes
        // the body.
        builder.setTitle("Error " + errorCode);
        builder.setMessage(description);
        builder.setNegativeButton("OK", new CancelDialogListener(this));
        builder.create().show();
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView webView, final HttpAuthHandler httpAuthHandler, final String host, final String realm) {
        // Other hosts fall back to the default WebViewClient handling, so the username and token
        // go only to hosts that isAppHost accepts.
        if (!isAppHost(host)) {
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
            return;
        }
        httpAuthHandler.proceed(this.activity.username, this.activity.token);
    }

    private boolean isAppHost(final String host) {
        if (host == null) {
            return false;
        }
        // Case-insensitive match against either appHost or the host part of AppUtil's base URL; a
        // null host is rejected first.
        return host.equalsIgnoreCase(this.appHost) || host.equalsIgnoreCase(Uri.parse(AppUtil.getBaseUrl()).getHost());
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String link) {
        // This comparison is case-sensitive, and a link with no host, such as a relative one,
        // gives null here and takes the external branch.
        if (this.appHost.equals(Uri.parse(link).getHost())) {
            // Matching is a substring test, so appHost followed by "/user/login?next=x" also opens
            // LoginActivity; returning true stops the WebView from loading the link.
            if (link.contains(this.appHost + "/user/login")) {
                this.activity.startActivity(new Intent(this.activity.getApplicationContext(), LoginActivity.class));
                return true;
            }
            if (link.contains(this.appHost + "/user/forgot-password")) {
                this.activity.startActivity(new Intent(this.activity.getApplicationContext(), LupaSandiActivity.class));
                return true;
            }
            if (link.contains(this.appHost + "/faq")) {
                this.activity.startActivity(new Intent(this.activity.getApplicationContext(), FaqActivity.class));
                return true;
            }
            // false lets the WebView load any other app-host link itself.
            return false;
        }
        else {
            // Hands the link to whatever app handles ACTION_VIEW for it, while the WebView stays
            // on its current page.
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            return true;
        }
    }
}
