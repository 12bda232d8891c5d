/*
 * Show listener that greys the negative button of the deposit dialog once the dialog is on screen.
 */
package id.pritevio;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

class DepositDialogShowListener implements DialogInterface.OnShowListener {
    final DepositActivity activity;
    final AlertDialog dialog;

    DepositDialogShowListener(DepositActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // An AlertDialog only creates its buttons when it is shown, so getButton is called here in
        // onShow and not while the dialog is being built.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.parseColor("#999999"));
    }
}
