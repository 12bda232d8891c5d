package id.pritevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls the adapter's load-more callback when a scroll brings the list near its end, and records
 * the item counts on the adapter.
 */
class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    final TestimonialActivity.TestimonialAdapter host;
    final TestimonialActivity activity;
    final LinearLayoutManager layoutManager;

    InfiniteScrollListener(TestimonialActivity.TestimonialAdapter host,
                           TestimonialActivity activity, LinearLayoutManager layoutManager) {
        this.host = host;
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        host.totalItemCount = layoutManager.getItemCount();
        // Example: 20 items, last visible position 15 and threshold 5 give 20 <= 20, so the next
        // page is requested.
        host.lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // Ask for the next page once the end of the list is within the threshold
        if (!host.loading && host.totalItemCount <= host.lastVisibleItem + host.visibleThreshold) {
            if (host.loadMoreListener != null) {
               host.loadMoreListener.onLoadMore();
            }
            // This is set even without a listener, so no further request fires until loading is
            // set back to false.
            host.loading = true;
        }
    }
}
