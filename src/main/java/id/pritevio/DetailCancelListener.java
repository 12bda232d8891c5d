/*
 * Dialog button handler on the transaction detail screen that cancels its dialog, which also fires
 * any cancel listener set on that dialog.
 */
package id.pritevio;

import android.content.DialogInterface;

class DetailCancelListener implements DialogInterface.OnClickListener {
    final DetailTransaksiActivity activity;

    DetailCancelListener(DetailTransaksiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
