package id.pritevio;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class DepositScrollListener extends RecyclerView.OnScrollListener {
    final DepositActivity.DepositAdapter holder;
    final DepositActivity activity;
    final LinearLayoutManager layoutManager;
    DepositScrollListener(DepositActivity.DepositAdapter holder, DepositActivity activity, LinearLayoutManager layoutManager) {
        this.holder = holder;
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // visibleItemCount holds the total item count and firstVisibleItem the last visible
        // position.
        holder.visibleItemCount = layoutManager.getItemCount();
        holder.firstVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Fires when last visible plus currentPage reaches the count, e.g. 15+5 with 20 items.
        // loading blocks repeats.
        if (!holder.loading && (holder.visibleItemCount <= (holder.firstVisibleItem + holder.currentPage))) {
            if (holder.loadMoreListener != null) {
                holder.loadMoreListener.onLoadMore();
            }
            holder.loading = true;
        }
    }
}
