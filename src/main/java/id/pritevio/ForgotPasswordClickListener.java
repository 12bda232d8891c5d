/*
 * Click handler on the login screen that opens LupaSandiActivity, using the login activity both as
 * the launch context and as the Intent's source.
 */
package id.pritevio;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {

    final LoginActivity activity;

    ForgotPasswordClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, LupaSandiActivity.class));
    }
}
