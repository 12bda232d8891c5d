/*
 * Scroll listener for the transaction history list. After each scroll it copies the layout
 * manager's item count and last visible position into the adapter, and it asks the adapter's
 * load-more callback for the next page when the end is near.
 */
package id.pritevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class RiwayatScrollListener extends RecyclerView.OnScrollListener {
    final RiwayatTransaksiActivity.TransactionAdapter adapter;
    final RiwayatTransaksiActivity activity;
    final LinearLayoutManager layoutManager;
    RiwayatScrollListener(RiwayatTransaksiActivity.TransactionAdapter adapter, RiwayatTransaksiActivity activity, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // These values are refreshed on every scroll event before the threshold check reads them.
        adapter.totalItemCount = layoutManager.getItemCount();
        adapter.lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Fires once last visible plus visibleThreshold reaches the total, e.g. 19+1 with 20
        // items. loading blocks repeated calls.
        if (!adapter.loading && (adapter.totalItemCount <= (adapter.lastVisibleItem + adapter.visibleThreshold))) {
            if (adapter.loadMoreListener != null) {
                adapter.loadMoreListener.onLoadMore();
            }
            // The flag is set after the callback, whether or not one is registered, so this
            // listener makes no further call until loading is set back to false.
            adapter.loading = true;
        }
    }
}
