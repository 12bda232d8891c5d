/*
 * Click handler that opens the detail page of one deposit transaction in the in-app web view.
 */
package id.pritevio;

import android.view.View;

import id.pritevio.data.AppUtil;

class DepositDetailClickListener implements View.OnClickListener {
    final DepositActivity.DepositAdapter adapter;
    final String trxId;
    DepositDetailClickListener(DepositActivity.DepositAdapter adapter, String trxId) {
        this.adapter = adapter;
        this.trxId = trxId;
    }

    @Override
    public void onClick(View view) {
        // For example, trxId 123 gives the relative path akun/deposit/view/123, which
        // toAbsoluteUrl turns into the url that is opened.
        AppUtil.openWebView(adapter.activity, AppUtil.toAbsoluteUrl("akun/deposit/view/" + this.trxId));
    }
}
