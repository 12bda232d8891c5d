/*
 * Click handler that opens the detail activity's transaction page in the web view, reading the
 * transaction id at click time; for example, id 42 gives akun/riwayat-transaksi/view/42.
 */
package id.pritevio;

import android.view.View;

import id.pritevio.data.AppUtil;

class RiwayatViewClickListener implements View.OnClickListener {
    final DetailTransaksiActivity.LoadDetailTask task;

    RiwayatViewClickListener(DetailTransaksiActivity.LoadDetailTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        AppUtil.openWebView(task.activity, AppUtil.toAbsoluteUrl("akun/riwayat-transaksi/view/" + task.activity.transactionId));
    }
}
