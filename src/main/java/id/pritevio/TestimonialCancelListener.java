/*
 * Negative-button handler of the testimonial form that cancels the dialog, dropping whatever
 * message was typed.
 */
package id.pritevio;

import android.content.DialogInterface;

class TestimonialCancelListener implements DialogInterface.OnClickListener {
    final TestimonialButtonListener buttonListener;

    TestimonialCancelListener(TestimonialButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
