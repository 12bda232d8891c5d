/*
 * Send-button handler of the testimonial form. An empty message is reported in a long snackbar on
 * the view that opened the form; otherwise the activity's send task is started with the message.
 */
package id.pritevio;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;

import com.zeireload.app.R;

class TestimonialSubmitListener implements DialogInterface.OnClickListener {
    final TestimonialButtonListener parent;
    final EditText messageField;
    final View view;

    TestimonialSubmitListener(TestimonialButtonListener parent, EditText messageField, View view) {
        this.parent = parent;
        this.messageField = messageField;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String message = messageField.getText().toString();
        // Text made only of whitespace is not empty, so it is sent as it is.
        if (message.isEmpty()) {
            // The snackbar is anchored to the view that opened the form, because the dialog closes
            // once this button handler returns.
            Snackbar.make(view, R.string.error_empty_message, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            parent.activity.new SendTestimonialTask(message).execute();
        }
    }
}
