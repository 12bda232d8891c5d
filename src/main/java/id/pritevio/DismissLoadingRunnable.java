/*
 * Runs on the UI thread for the login timer task: it closes the login activity's loading dialog,
 * then calls its onLoadingFinished.
 */
package id.pritevio;

class DismissLoadingRunnable implements Runnable {

    final LoginTimerTask task;

    DismissLoadingRunnable(LoginTimerTask loginTimerTask) {
        this.task = loginTimerTask;
    }

    @Override
    public void run() {
        this.task.activity.loadingDialog.dismiss();
        this.task.activity.onLoadingFinished();
    }
}
