package id.pritevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class RiwayatScrollListener extends RecyclerView.OnScrollListener {
    final RiwayatTransaksiActivity.TransactionAdapter holder;
    final RiwayatTransaksiActivity activity;
    final LinearLayoutManager layoutManager;
    RiwayatScrollListener(RiwayatTransaksiActivity.TransactionAdapter holder, RiwayatTransaksiActivity activity, LinearLayoutManager layoutManager) {
        this.holder = holder;
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // totalItemCount holds the total count and lastVisibleItem the last visible position.
        holder.totalItemCount = layoutManager.getItemCount();
        holder.lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Fires once last visible plus currentPage reaches the total, e.g. 15+5 with 20 items.
        // loading blocks repeated calls.
        if (!holder.loading && (holder.totalItemCount <= (holder.lastVisibleItem + holder.currentPage))) {
            if (holder.loadMoreListener != null) {
                holder.loadMoreListener.onLoadMore();
            }
            holder.loading = true;
        }
    }
}
