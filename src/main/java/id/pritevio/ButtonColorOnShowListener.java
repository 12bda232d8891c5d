/*
 * Once the AlertDialog is shown, this listener sets its negative button's text to a fixed grey
 * colour. The button is fetched in onShow because AlertDialog creates its buttons only when it is
 * shown.
 */
package id.pritevio;

import android.content.DialogInterface;
import android.graphics.Color;

class ButtonColorOnShowListener implements DialogInterface.OnShowListener{

    final android.support.v7.app.AlertDialog dialog;
    final OrderActivity activity;

    ButtonColorOnShowListener(OrderActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#999999"));
    }

}
