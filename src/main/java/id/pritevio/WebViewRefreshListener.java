/*
 * Pull-to-refresh listener that reloads the page currently shown in the activity's web view.
 */
package id.pritevio;

import android.support.v4.widget.SwipeRefreshLayout;

class WebViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final WebViewActivity activity;

    WebViewRefreshListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }


    @Override
    public void onRefresh() {
        this.activity.webView.reload();
    }
}
