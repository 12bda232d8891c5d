/*
 * Runnable that opens the main screen and finishes the start activity, so pressing back does not
 * return to it.
 */
package id.pritevio;

import android.content.Intent;

class StartToMainRunnable implements Runnable {
    final StartActivity activity;

    StartToMainRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
