/*
 * Click handler that passes a tap on the view on to the profile settings activity's security
 * update.
 */
package id.pritevio;

import android.view.View;

class PengaturanUpdateSecurityListener implements View.OnClickListener {
    final PengaturanProfileActivity activity;

    PengaturanUpdateSecurityListener(PengaturanProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateSecurity();
    }
}
