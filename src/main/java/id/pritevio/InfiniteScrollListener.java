/*
 * Scroll listener that pages the testimonial list. On each scroll it copies the item count and
 * last visible position into the adapter's fields, then asks the adapter's load-more listener for
 * more items once the end is near. The adapter's loading flag is the shared guard that stops
 * repeat requests.
 */
package id.pritevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    final TestimonialActivity.TestimonialAdapter adapter;
    final TestimonialActivity activity;
    final LinearLayoutManager layoutManager;

    InfiniteScrollListener(TestimonialActivity.TestimonialAdapter adapter,
                           TestimonialActivity activity, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        adapter.totalItemCount = layoutManager.getItemCount();
        adapter.lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // Ask for the next page once the end of the list is within the threshold
        if (!adapter.loading && adapter.totalItemCount <= adapter.lastVisibleItem + adapter.visibleThreshold) {
            // With 20 items, last visible position 15 and a threshold of 5, the test 20 <= 15 + 5
            // holds and a load is requested.
            if (adapter.loadMoreListener != null) {
               adapter.loadMoreListener.onLoadMore();
            }
            // Set even when no listener is registered, and this class never clears it, so no
            // further request fires from here until the flag is reset.
            adapter.loading = true;
        }
    }
}
