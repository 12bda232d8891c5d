package id.pritevio;

import android.content.Intent;
import android.view.View;

class RiwayatDetailClickListener implements View.OnClickListener {
    final RiwayatTransaksiActivity.TransactionAdapter holder;
    final String trxId;
    RiwayatDetailClickListener(RiwayatTransaksiActivity.TransactionAdapter holder, String trxId) {
        this.holder = holder;
        this.trxId = trxId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(holder.activity, DetailTransaksiActivity.class);
        // The key "trxID" is case sensitive and must match what DetailTransaksiActivity reads.
        intent.putExtra("trxID", this.trxId);
        holder.activity.startActivity(intent);
    }
}
