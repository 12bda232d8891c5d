package id.pritevio;

import android.view.View;

/**
 * Stops the refresh spinner and makes the WebView visible.
 */
class ShowContentRunnable implements Runnable {

    final WebPageClient holder;

    ShowContentRunnable(WebPageClient client) {
        this.holder = client;
    }

    @Override
    public void run() {
        if (this.holder.activity.refreshLayout.isRefreshing()) {
            this.holder.activity.refreshLayout.setRefreshing(false);
        }
        this.holder.activity.webView.setVisibility(View.VISIBLE);
    }
}
