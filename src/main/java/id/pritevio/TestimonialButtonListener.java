/*
 * Click handler that builds and shows the testimonial form dialog. It inflates the form layout,
 * wires the send button to a submit listener that gets the message field and the clicked view,
 * wires the cancel button, and greys that cancel button once the dialog is shown.
 */
package id.pritevio;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zeireload.app.R;

class TestimonialButtonListener implements View.OnClickListener {
    final TestimonialActivity activity;

    TestimonialButtonListener(TestimonialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // get the Testimonial Layout
        View alertView = View.inflate(activity.context, R.layout.form_testimonial, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.context);
        alertDialogBuilder.setTitle(activity.getString(R.string.kirim_testimonial));
        alertDialogBuilder.setView(alertView);

        // The field is looked up in the inflated form, not in the activity layout, because the
        // form exists only inside the dialog.
        final EditText messageField = alertView.findViewById(R.id.pesan);

        // With cancelable set to false, the back key and taps outside cannot close the form; only
        // the two buttons can.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.kirim), new TestimonialSubmitListener(this, messageField, view));

        alertDialogBuilder.setNegativeButton(activity.getString(R.string.batal), new TestimonialCancelListener(this));

        // show alert
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new TestimonialDialogShowListener(this, alertDialog));
        alertDialog.show();
    }
}
