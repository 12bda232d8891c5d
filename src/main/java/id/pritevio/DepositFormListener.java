/*
 * Click handler that makes the deposit activity start loading its deposit terms when the view is
 * tapped.
 */
package id.pritevio;

import android.view.View;

class DepositFormListener implements View.OnClickListener {
    final DepositActivity activity;

    DepositFormListener(DepositActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadDepositTerms();
    }
}
