/*
 * Dialog button handler on the order screen that cancels its dialog, closing it without submitting
 * anything.
 */
package id.pritevio;

import android.content.DialogInterface;

class OrderCancelListener implements DialogInterface.OnClickListener {
    final OrderActivity activity;

    OrderCancelListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
