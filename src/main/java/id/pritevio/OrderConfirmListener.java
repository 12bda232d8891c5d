package id.pritevio;

import android.content.DialogInterface;

class OrderConfirmListener implements DialogInterface.OnClickListener {
    final OrderActivity activity;

    OrderConfirmListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new SubmitOrderTask is created on every confirm click.
        activity.new SubmitOrderTask().execute();
    }
}
