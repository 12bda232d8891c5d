/*
 * Dialog button handler on the transaction detail screen that dismisses its dialog; unlike cancel,
 * dismiss does not fire a cancel listener.
 */
package id.pritevio;

import android.content.DialogInterface;

class DetailDismissListener implements DialogInterface.OnClickListener {
    final DetailTransaksiActivity activity;

    DetailDismissListener(DetailTransaksiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
