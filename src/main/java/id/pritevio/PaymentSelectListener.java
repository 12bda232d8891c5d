/*
 * Keeps OrderActivity.selectedPaymentIndex equal to the payment spinner's chosen position, header
 * row included; clearing the selection keeps the last index.
 */
package id.pritevio;

import android.view.View;
import android.widget.AdapterView;

class PaymentSelectListener implements AdapterView.OnItemSelectedListener {
    final OrderActivity activity;

    PaymentSelectListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        activity.selectedPaymentIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
