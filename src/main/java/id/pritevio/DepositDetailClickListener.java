package id.pritevio;

import android.view.View;

import id.pritevio.data.AppUtil;

class DepositDetailClickListener implements View.OnClickListener {
    final DepositActivity.DepositAdapter holder;
    final String trxId;
    DepositDetailClickListener(DepositActivity.DepositAdapter holder, String trxId) {
        this.holder = holder;
        this.trxId = trxId;
    }

    @Override
    public void onClick(View view) {
        // Opens the deposit page for trxId in the in-app WebView.
        AppUtil.openWebView(holder.activity, AppUtil.toAbsoluteUrl("akun/deposit/view/" + this.trxId));
    }
}
