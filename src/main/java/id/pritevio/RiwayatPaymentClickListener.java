/*
 * Click handler that opens a payment page in the web view, built from the payment id and the
 * activity's current transaction id; for example, payment p1 and transaction 42 give
 * payment/p1/trx/42.
 */
package id.pritevio;

import android.view.View;

import id.pritevio.data.AppUtil;

class RiwayatPaymentClickListener implements View.OnClickListener {
    final DetailTransaksiActivity.LoadDetailTask task;
    final String paymentId;

    RiwayatPaymentClickListener(DetailTransaksiActivity.LoadDetailTask task, String paymentId) {
        this.task = task;
        this.paymentId = paymentId;
    }

    @Override
    public void onClick(View view) {
        AppUtil.openWebView(task.activity, AppUtil.toAbsoluteUrl("payment/" + this.paymentId + "/trx/" + task.activity.transactionId));
    }
}
