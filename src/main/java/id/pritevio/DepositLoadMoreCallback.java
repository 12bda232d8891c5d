/*
 * Load-more callback for the deposit list: while more pages remain, it appends a null row, tells
 * the adapter about that one insertion, and schedules the next page load after one second.
 */
package id.pritevio;

import android.os.Handler;

import id.pritevio.ui.LoadMoreCallback;

class DepositLoadMoreCallback implements LoadMoreCallback {
    final DepositActivity activity;

    DepositLoadMoreCallback(DepositActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.hasMore) {
            // For example, a list of 20 items grows to 21, so position 20 is reported as inserted.
            activity.items.add(null);
            activity.adapter.notifyItemInserted(activity.items.size() - 1);

            //Load more data for reyclerview
            Handler handler = new Handler();

            final Runnable r = new DepositPageIncrementRunnable(this);

            // new Handler() binds to the calling thread's looper, so the runnable later runs once
            // on that thread.
            handler.postDelayed(r, 1000);
        }
    }
}
