/*
 * Click handler that starts a login attempt on the login activity when the view is tapped.
 */
package id.pritevio;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginButtonListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptLogin();
    }
}
