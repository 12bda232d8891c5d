/*
 * Delayed step of deposit paging that raises the activity's page counter and then starts a new
 * history load task.
 */
package id.pritevio;

class DepositPageIncrementRunnable implements Runnable {
    final DepositLoadMoreCallback callback;

    DepositPageIncrementRunnable(DepositLoadMoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.page++;
        callback.activity.new HistoryLoadTask().execute();
    }
}
