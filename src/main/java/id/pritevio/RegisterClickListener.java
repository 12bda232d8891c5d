package id.pritevio;

import android.view.View;

import id.pritevio.data.AppUtil;

class RegisterClickListener implements View.OnClickListener {

    final LoginActivity activity;

    RegisterClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        // Opens the shop's user/register page inside WebViewActivity, with the path resolved
        // against the base URL by AppUtil.toAbsoluteUrl.
        AppUtil.openWebView(this.activity, AppUtil.toAbsoluteUrl("user/register"));
    }
}
