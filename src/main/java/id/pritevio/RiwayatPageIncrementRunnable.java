/*
 * Runs after the delay: it moves the history activity to the next page number and then starts a
 * transactions load task.
 */
package id.pritevio;

class RiwayatPageIncrementRunnable implements Runnable {
    final RiwayatLoadMoreCallback loadMoreCallback;
    RiwayatPageIncrementRunnable(RiwayatLoadMoreCallback loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public void run() {
        loadMoreCallback.activity.page++;
        loadMoreCallback.activity.new TransactionsLoadTask().execute();
    }
}
