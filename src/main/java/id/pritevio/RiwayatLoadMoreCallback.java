/*
 * Load-more callback for the transaction history list: while hasNextPage is true, it appends a
 * null row, notifies the adapter of that single insertion, and schedules the next page load one
 * second later.
 */
package id.pritevio;

import android.os.Handler;

import id.pritevio.ui.LoadMoreCallback;

class RiwayatLoadMoreCallback implements LoadMoreCallback {
    final RiwayatTransaksiActivity activity;
    RiwayatLoadMoreCallback(RiwayatTransaksiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.hasNextPage) {
            activity.transactions.add(null);
            // For example, 20 transactions become 21, so position 20 is reported as inserted.
            activity.transactionAdapter.notifyItemInserted(activity.transactions.size() - 1);

            //Load more data for reyclerview
            Handler handler = new Handler();

            Runnable r = new RiwayatPageIncrementRunnable(this);

            handler.postDelayed(r, 1000);
        }
    }
}
