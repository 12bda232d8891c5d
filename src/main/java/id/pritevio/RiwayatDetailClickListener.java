/*
 * Click handler for a transaction history row that opens the transaction detail screen, passing
 * the row's transaction id as the extra trxID. The key is case-sensitive and must match what the
 * detail screen reads.
 */
package id.pritevio;

import android.content.Intent;
import android.view.View;

class RiwayatDetailClickListener implements View.OnClickListener {
    final RiwayatTransaksiActivity.TransactionAdapter adapter;
    final String trxId;
    RiwayatDetailClickListener(RiwayatTransaksiActivity.TransactionAdapter adapter, String trxId) {
        this.adapter = adapter;
        this.trxId = trxId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, DetailTransaksiActivity.class);
        intent.putExtra("trxID", this.trxId);
        adapter.activity.startActivity(intent);
    }
}
