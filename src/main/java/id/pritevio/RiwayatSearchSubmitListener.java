/*
 * Query listener of the history search box that restarts the list for a submitted query. It clears
 * and hides the rows, resets paging to page 1, and loads results for that query.
 */
package id.pritevio;

import android.support.v7.widget.SearchView;
import android.view.View;

class RiwayatSearchSubmitListener implements SearchView.OnQueryTextListener {
    final RiwayatTransaksiActivity activity;

    RiwayatSearchSubmitListener(RiwayatTransaksiActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // An empty submission leaves the list and the paging state as they are.
        if (!s.isEmpty()) {
            activity.transactions.clear();
            activity.recyclerView.setVisibility(View.GONE);
            activity.transactionAdapter.notifyDataSetChanged();
            activity.transactionAdapter.markLoadingDone();

            activity.searchQuery = s;
            activity.page = 1;
            activity.hasNextPage = true;
            activity.new TransactionsLoadTask().execute();
        }
        // Returning false leaves the default submit action to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone starts no search; only a submission does.
        return false;
    }
}
