/*
 * Timer task that hands the loading-dialog teardown to the login activity's UI thread, since a
 * Timer runs its tasks on a background thread.
 */
package id.pritevio;

import java.util.TimerTask;

class LoginTimerTask extends TimerTask {

    final LoginActivity activity;

    LoginTimerTask(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new DismissLoadingRunnable(this));
    }
}
