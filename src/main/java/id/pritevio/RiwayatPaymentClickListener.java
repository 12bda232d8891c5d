package id.pritevio;

import android.view.View;

import id.pritevio.data.AppUtil;

class RiwayatPaymentClickListener implements View.OnClickListener {
    final DetailTransaksiActivity.LoadDetailTask holder;
    final String paymentId;

    RiwayatPaymentClickListener(DetailTransaksiActivity.LoadDetailTask holder, String paymentId) {
        this.holder = holder;
        this.paymentId = paymentId;
    }

    @Override
    public void onClick(View view) {
        // The path joins paymentId with the activity's transactionId, e.g. payment/7/trx/123.
        AppUtil.openWebView(holder.activity, AppUtil.toAbsoluteUrl("payment/" + this.paymentId + "/trx/" + holder.activity.transactionId));
    }
}
