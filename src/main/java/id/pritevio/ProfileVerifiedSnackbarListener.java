/*
 * Click handler that shows a short snackbar, anchored to the clicked view, saying the account is
 * already verified; it uses the load task only to reach its activity for the string.
 */
package id.pritevio;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.zeireload.app.R;

class ProfileVerifiedSnackbarListener implements View.OnClickListener {
    final ProfileActivity.ProfileLoadTask task;

    ProfileVerifiedSnackbarListener(ProfileActivity.ProfileLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        Snackbar.make(view, task.activity.getString(R.string.akun_sudah_terverifikasi), Snackbar.LENGTH_SHORT)
                .show();
    }
}
