/*
 * Click handler that passes a tap on the view on to the profile settings activity's password
 * change.
 */
package id.pritevio;

import android.view.View;

class PengaturanChangePasswordListener implements View.OnClickListener {
    final PengaturanProfileActivity activity;

    PengaturanChangePasswordListener(PengaturanProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.changePassword();
    }
}
