/*
 * Scroll listener for the deposit list. After every scroll it copies the layout manager's item
 * count and last visible position into the adapter, and it asks the adapter's load-more callback
 * for another page when the end of the list is near.
 */
package id.pritevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class DepositScrollListener extends RecyclerView.OnScrollListener {
    final DepositActivity.DepositAdapter adapter;
    final DepositActivity activity;
    final LinearLayoutManager layoutManager;
    DepositScrollListener(DepositActivity.DepositAdapter adapter, DepositActivity activity, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Both values are refreshed on every scroll event, however small, before the threshold
        // check below uses them.
        adapter.totalItemCount = layoutManager.getItemCount();
        adapter.lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Fires when last visible plus visibleThreshold reaches the count, e.g. 19+1 with 20
        // items. loading blocks repeats.
        if (!adapter.loading && (adapter.totalItemCount <= (adapter.lastVisibleItem + adapter.visibleThreshold))) {
            if (adapter.loadMoreListener != null) {
                adapter.loadMoreListener.onLoadMore();
            }
            // The flag is set whether or not a callback is registered, so this listener makes no
            // further call until loading is set back to false.
            adapter.loading = true;
        }
    }
}
