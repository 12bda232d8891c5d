/*
 * Positive-button handler that sends the typed message as a testimonial from the transaction
 * detail screen. An empty message is rejected with a short toast instead.
 */
package id.pritevio;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.zeireload.app.R;

class DetailMessageSubmitListener implements DialogInterface.OnClickListener {
    final DetailTransaksiActivity activity;
    final EditText messageField;

    DetailMessageSubmitListener(DetailTransaksiActivity activity, EditText messageField) {
        this.activity = activity;
        this.messageField = messageField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String message = messageField.getText().toString();
        // Only the empty string is rejected; a message made only of spaces passes this check and
        // is sent.
        if (message.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), R.string.error_empty_message, Toast.LENGTH_SHORT).show();
        } else {
            activity.new SendTestimonialTask(message).execute();
        }
    }
}
