package id.pritevio;

class DismissLoadingRunnable implements Runnable {

    final LoginTimerTask holder;

    DismissLoadingRunnable(LoginTimerTask loginTimerTask) {
        this.holder = loginTimerTask;
    }

    @Override
    public void run() {
        // This runs on the UI thread and hides the loading dialog before notifying the activity.
        this.holder.activity.loadingDialog.dismiss();
        this.holder.activity.onLoadingFinished();
    }
}
