/*
 * Reacts to the provider spinner in OrderActivity. Index 0 hides the voucher and price rows. Any
 * other index records that provider's name and has the activity fill the voucher choices for it
 * from sameProviders.
 */
package id.pritevio;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ProviderSelectListener implements AdapterView.OnItemSelectedListener {
    final OrderActivity activity;
    final ArrayList<String> providers;
    final ArrayList<String> sameProviders;

    ProviderSelectListener(OrderActivity activity, ArrayList<String> providers, ArrayList<String> sameProviders) {
        this.activity = activity;
        this.providers = providers;
        this.sameProviders = sameProviders;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header row, which hides the voucher and price rows.
        if (position == 0) {
            activity.voucherLayout.setVisibility(View.GONE);
            activity.priceLayout.setVisibility(View.GONE);
        } else {
            // The providers list is indexed by spinner position, so it must line up with the
            // spinner, including the header entry at 0.
            activity.operatorName = providers.get(position);
            activity.populateVouchers(sameProviders, providers.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
