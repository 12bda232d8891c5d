/*
 * Dialog button handler for the deposit screen that cancels the dialog it was clicked in, closing
 * it without any further action.
 */
package id.pritevio;

import android.content.DialogInterface;

class DepositCancelListener implements DialogInterface.OnClickListener {
    final DepositActivity activity;

    DepositCancelListener(DepositActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
