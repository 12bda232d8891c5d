/*
 * Show listener that greys the negative button of the testimonial form dialog. The button can only
 * be fetched once the dialog is showing, which is why this runs in onShow.
 */
package id.pritevio;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

class TestimonialDialogShowListener implements DialogInterface.OnShowListener {
    final TestimonialButtonListener parent;
    final AlertDialog dialog;

    TestimonialDialogShowListener(TestimonialButtonListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.parseColor("#999999"));
    }
}
