/*
 * Greys the negative button of the activity's current dialog when a dialog appears. The dialog
 * field is read when onShow runs, so it has to hold the shown dialog by then.
 */
package id.pritevio;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

class DetailDialogShowListener implements DialogInterface.OnShowListener {
    final DetailTransaksiActivity activity;

    DetailDialogShowListener(DetailTransaksiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button negativeButton = activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.parseColor("#999999"));
    }
}
