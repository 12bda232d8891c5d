package id.pritevio;

import java.util.TimerTask;

class RetryTask extends TimerTask {
    final OrderActivity activity;

    RetryTask(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Timer threads must not touch views, so the reload is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadOrderData();
            }
        });
    }
}
