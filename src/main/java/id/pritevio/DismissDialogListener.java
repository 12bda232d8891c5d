/*
 * Dialog button listener that closes its dialog with dismiss(), which, unlike cancel(), does not
 * trigger the dialog's cancel listener.
 */
package id.pritevio;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;
    
    DismissDialogListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
