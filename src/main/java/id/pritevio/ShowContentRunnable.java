/*
 * WebPageClient posts this about 100 ms after a page finishes, and it undoes what onPageStarted
 * did.
 */
package id.pritevio;

import android.view.View;

/**
 * Stops the refresh spinner and makes the WebView visible.
 */
class ShowContentRunnable implements Runnable {

    final WebPageClient client;

    ShowContentRunnable(WebPageClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Guarded so that a spinner already off is left alone.
        if (this.client.activity.refreshLayout.isRefreshing()) {
            this.client.activity.refreshLayout.setRefreshing(false);
        }
        this.client.activity.webView.setVisibility(View.VISIBLE);
    }
}
