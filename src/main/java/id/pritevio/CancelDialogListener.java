/*
 * Button listener that closes the dialog it is attached to. It also keeps the page client that
 * builds that dialog.
 */
package id.pritevio;

import android.content.DialogInterface;

// This cancels the alert dialog
class CancelDialogListener implements DialogInterface.OnClickListener {

    final WebPageClient client;
    
    CancelDialogListener(WebPageClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel() rather than dismiss() also runs any cancel listener set on the dialog.
        dialogInterface.cancel();
    }
}
