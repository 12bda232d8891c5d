/*
 * Close listener of the history search box: when a query was active, it empties the list and
 * reloads the first page with no query.
 */
package id.pritevio;

import android.support.v7.widget.SearchView;
import android.view.View;

class RiwayatSearchCloseListener implements SearchView.OnCloseListener {
    final RiwayatTransaksiActivity activity;

    RiwayatSearchCloseListener(RiwayatTransaksiActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        if (!activity.searchQuery.isEmpty()) {
            activity.transactions.clear();
            activity.recyclerView.setVisibility(View.GONE);
            activity.transactionAdapter.notifyDataSetChanged();
            activity.transactionAdapter.markLoadingDone();

            // Query, page and hasNextPage are reset before the task starts, so the task begins
            // from page 1 with an empty query.
            activity.searchQuery = "";
            activity.page = 1;
            activity.hasNextPage = true;
            activity.new TransactionsLoadTask().execute();
        }
        // Returning false leaves the SearchView to run its own default close behaviour.
        return false;
    }
}
