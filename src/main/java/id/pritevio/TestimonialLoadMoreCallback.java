/*
 * Load-more callback for the testimonial list: while more pages remain, it appends a null row,
 * reports that one insertion to the adapter, and schedules the next page load after one second.
 */
package id.pritevio;

import android.os.Handler;

import id.pritevio.ui.LoadMoreCallback;

class TestimonialLoadMoreCallback implements LoadMoreCallback {
    final TestimonialActivity activity;
    TestimonialLoadMoreCallback(TestimonialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.hasMore) {
            activity.items.add(null);
            // For example, 10 items become 11, so position 10 is reported as inserted.
            activity.adapter.notifyItemInserted(activity.items.size() - 1);

            //Load more data for reyclerview
            Handler handler = new Handler();

            Runnable r = new TestimonialPageIncrementRunnable(this);

            handler.postDelayed(r, 1000);
        }
    }
}
