/*
 * Click handler that passes a tap on the view on to the profile settings activity's profile
 * update.
 */
package id.pritevio;

import android.view.View;

class PengaturanUpdateProfileListener implements View.OnClickListener {
    final PengaturanProfileActivity activity;

    PengaturanUpdateProfileListener(PengaturanProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateProfile();
    }
}
