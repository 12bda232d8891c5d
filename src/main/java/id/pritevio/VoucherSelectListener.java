/*
 * Fills OrderActivity's voucher fields from the spinner choice. voucherIds maps each spinner
 * position to that voucher's JSON text, which is parsed into id, nominal and price and shown
 * together with its HTML description.
 */
package id.pritevio;

import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zeireload.app.R;

import org.json.JSONObject;

class VoucherSelectListener implements AdapterView.OnItemSelectedListener {
    final OrderActivity activity;
    final SparseArray<String> voucherIds;

    VoucherSelectListener(OrderActivity activity, SparseArray<String> voucherIds) {
        this.activity = activity;
        this.voucherIds = voucherIds;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header row, which has no voucher.
        if (position == 0) {
            // Empty strings clear any earlier voucher, so the activity no longer holds one.
            activity.voucherId = "";
            activity.nominal = "";
            activity.price = "";
            activity.priceLayout.setVisibility(View.GONE);
            return;
        }
        try {
            // A position without an entry, or text that is not JSON, throws here and shows the
            // generic error.
            JSONObject voucher = new JSONObject(voucherIds.get(position));
            activity.voucherId = voucher.getString("id");
            activity.nominal = voucher.getString("nominal");
            // Fields are set in turn, so a key missing further on leaves the earlier fields
            // updated while the price row keeps its old state.
            activity.price = voucher.getString("harga");
            // The "keterangan" value is rendered as UTF-8 HTML in the description web view.
            activity.descriptionView.loadData(voucher.getString("keterangan"), "text/html; charset=utf-8", "UTF-8");
            activity.priceText.setText(activity.price);
            activity.priceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_proses), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
