package id.pritevio;

import android.view.View;

/**
 * Forwards a click to LoginActivity.login with the clicked view.
 */
class LoginButtonListener2 implements View.OnClickListener {
    
    final LoginActivity activity;

    LoginButtonListener2(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.login(v);
    }
}
