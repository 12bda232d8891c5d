/*
 * Runnable that opens the login screen and finishes the start activity, so pressing back does not
 * return to it.
 */
package id.pritevio;

import android.content.Intent;

class StartToLoginRunnable implements Runnable {
    final StartActivity activity;

    StartToLoginRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
