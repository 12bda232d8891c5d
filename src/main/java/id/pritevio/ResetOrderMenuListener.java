/*
 * Deletes three cached order files, then finishes OrderActivity and starts it again with its own
 * intent so it loads from scratch; returning false leaves the click unconsumed.
 */
package id.pritevio;

import android.view.MenuItem;

class ResetOrderMenuListener implements MenuItem.OnMenuItemClickListener {

    final OrderActivity activity;

    ResetOrderMenuListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.getApplicationContext().deleteFile("vouchers.txt");
        activity.getApplicationContext().deleteFile("order_payments.txt");
        activity.getApplicationContext().deleteFile("validators.txt");
        activity.finish();
        activity.startActivity(activity.getIntent());
        return false;
    }

}
