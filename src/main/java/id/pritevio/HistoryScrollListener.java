package id.pritevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class HistoryScrollListener extends RecyclerView.OnScrollListener {
    final MutasiSaldoActivity.HistoryAdapter holder;
    final MutasiSaldoActivity activity;
    final LinearLayoutManager layoutManager;

    HistoryScrollListener(MutasiSaldoActivity.HistoryAdapter holder, MutasiSaldoActivity activity, LinearLayoutManager layoutManager) {
        this.holder = holder;
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Fires once the last row is in view; isLoading blocks repeated calls.
        if (!holder.isLoading && (totalItemCount <= (lastVisibleItem + holder.currentPage))) {
            if (holder.listener != null) {
                holder.listener.onLoadMore();
            }
            holder.isLoading = true;
        }
    }
}
