/*
 * Click handler that opens the profile activity's options menu from code, the same menu the
 * toolbar shows.
 */
package id.pritevio;

import android.view.View;

class ProfileOptionsMenuListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileOptionsMenuListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openOptionsMenu();
    }
}
