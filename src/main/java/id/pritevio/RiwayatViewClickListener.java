package id.pritevio;

import android.view.View;

import id.pritevio.data.AppUtil;

class RiwayatViewClickListener implements View.OnClickListener {
    final DetailTransaksiActivity.LoadDetailTask holder;

    RiwayatViewClickListener(DetailTransaksiActivity.LoadDetailTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Opens the transaction view page for the activity's transactionId in the WebView.
        AppUtil.openWebView(holder.activity, AppUtil.toAbsoluteUrl("akun/riwayat-transaksi/view/" + holder.activity.transactionId));
    }
}
