/*
 * Click handler that opens LoginActivity from the held LupaSandiActivity and finishes that
 * activity, so back does not return to it.
 */
package id.pritevio;

import android.content.Intent;
import android.view.View;

class LoginRedirectListener implements View.OnClickListener {
    final LupaSandiActivity activity;

    LoginRedirectListener(LupaSandiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
