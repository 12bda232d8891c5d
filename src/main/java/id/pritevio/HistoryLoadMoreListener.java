package id.pritevio;

import android.os.Handler;

import id.pritevio.ui.LoadMoreCallback;

class HistoryLoadMoreListener implements LoadMoreCallback {
    final MutasiSaldoActivity activity;

    HistoryLoadMoreListener(MutasiSaldoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.hasMore) {
            // A null entry is added at the end as the loading row before the next page loads.
            activity.items.add(null);
            activity.historyAdapter.notifyItemInserted(activity.items.size() - 1);

            // The next page is asked for one second later, on the thread that made the Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.page++;
                    activity.new HistoryTask().execute();
                }
            }, 1000);
        }
    }
}
