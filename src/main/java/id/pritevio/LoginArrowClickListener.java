/*
 * Click handler that forwards the tapped view to the login activity's login method.
 */
package id.pritevio;

import android.view.View;

class LoginArrowClickListener implements View.OnClickListener {
    
    final LoginActivity activity;

    LoginArrowClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.login(v);
    }
}
