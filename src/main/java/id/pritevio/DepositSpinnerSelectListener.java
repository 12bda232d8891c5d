/*
 * Spinner listener that stores the chosen payment position on the deposit activity, where the
 * submit handler reads it.
 */
package id.pritevio;

import android.view.View;
import android.widget.AdapterView;

class DepositSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final DepositActivity activity;

    DepositSpinnerSelectListener(DepositActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        activity.selectedPaymentIndex = position;
    }

    /**
     * When nothing is selected, the index stored earlier is kept unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
