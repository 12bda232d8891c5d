/*
 * Asks for the next page of MutasiSaldoActivity's history list when scrolling nears the end. The
 * adapter carries the state this class reads and sets: the loading flag, the currentPage margin
 * and the load-more listener.
 */
package id.pritevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class HistoryScrollListener extends RecyclerView.OnScrollListener {
    final MutasiSaldoActivity.HistoryAdapter adapter;
    final MutasiSaldoActivity activity;
    final LinearLayoutManager layoutManager;

    HistoryScrollListener(MutasiSaldoActivity.HistoryAdapter adapter, MutasiSaldoActivity activity, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Fires once the last row is in view; isLoading blocks repeated calls.
        if (!adapter.isLoading && (totalItemCount <= (lastVisibleItem + adapter.currentPage))) {
            if (adapter.listener != null) {
                adapter.listener.onLoadMore();
            }
            // The flag is set after the call whether or not a listener exists, and nothing here
            // clears it.
            adapter.isLoading = true;
        }
    }
}
