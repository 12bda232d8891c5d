/*
 * Click handler that passes a tap on the view on to the profile settings activity's PIN change.
 */
package id.pritevio;

import android.view.View;

class PengaturanChangePinListener implements View.OnClickListener {
    final PengaturanProfileActivity activity;

    PengaturanChangePinListener(PengaturanProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.changePin();
    }
}
