/*
 * Screen that shows a url taken from its launching intent in an in-app WebView, with JavaScript
 * enabled and a fixed user agent. When a cached user record exists and the target is on the
 * gateway host, the url is rewritten to go through an auto-login endpoint that carries the user's
 * name and token. The back key first walks the WebView history, pull-to-refresh is handed to a
 * refresh listener, and each options menu item either loads a site page in place or opens another
 * screen.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zeireload.app.R;

import id.pritevio.data.AppUtil;

import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;
    /**
     * Set from the cached user record; it stays empty when no record is cached or the record
     * cannot be parsed.
     */
    String token = "";
    String url = "";
    String username = "";
    SwipeRefreshLayout refreshLayout;
    boolean initialized = false;

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in the WebView until none are left, and only then
        // leaves the activity as usual.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        // An empty cached value means there is no logged-in user, so the url is loaded unchanged.
        String user = AppUtil.readCachedValue(getApplicationContext(), "user");

        if (!user.isEmpty()) {
            // If parsing or the host lookup throws, the rewrite is skipped and the original url is
            // loaded.
            try {
                JSONObject data = new JSONObject(user);
                username = data.getString("username");
                token = data.getString("token");

                String gateway = AppUtil.getBaseUrl();
                // Only the hosts are compared, so any path or scheme on the gateway host gets the
                // auto-login rewrite.
                String urlhost = Uri.parse(url).getHost();
                String gatewayhost = Uri.parse(gateway).getHost();

                // pages on the gateway host are opened through the auto-login endpoint
                if (urlhost.equals(gatewayhost)) {
                    // The target url and the credentials are encoded so their own query
                    // characters stay inside their values.
                    url = AppUtil.toAbsoluteUrl("api/main/autologin?redirect=" + Uri.encode(url) + "&auth_username=" + Uri.encode(username) + "&auth_token=" + Uri.encode(token));
                }
            } catch (Exception ignored) {

            }
        }

        // The host is worked out again here because the one above exists only when a user is
        // cached, while the page client needs it in every case.
        String gatewayhost = Uri.parse(AppUtil.getBaseUrl()).getHost();
        webView = findViewById(R.id.webView);
        refreshLayout = findViewById(R.id.swipeContainer);

        // The client is set before the first loadUrl, so even the first page load goes through it.
        webView.setWebViewClient(new WebPageClient(this, gatewayhost));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // This replaces the whole user agent string rather than adding to the default one.
        webSettings.setUserAgentString("WebView");

        // An empty url falls back to the site's base page.
        if (url.isEmpty()) {
            webView.loadUrl(AppUtil.getBaseUrl());
        } else {
            webView.loadUrl(url);
        }

        refreshLayout.setOnRefreshListener(new WebViewRefreshListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible in the toolbar.
        getMenuInflater().inflate(R.menu.webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch that does not return early assigns intent, so it is always set when
        // startActivity is reached.
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.action_home) {
            intent = new Intent(this, MainActivity.class);
        } else if (id == R.id.action_riwayat) {
            // Site pages load in this same WebView, so the back key returns to the page shown
            // before.
            webView.loadUrl(AppUtil.toAbsoluteUrl("history"));
            return true;
        } else if (id == R.id.action_harga) {
            webView.loadUrl(AppUtil.toAbsoluteUrl("harga"));
            return true;
        } else if (id == R.id.action_testimonial) {
            intent = new Intent(this, TestimonialActivity.class);
        } else if (id == R.id.profil) {
            intent = new Intent(this, ProfileActivity.class);
        } else if (id == R.id.riwayat_transaksi) {
            intent = new Intent(this, RiwayatTransaksiActivity.class);
        } else if (id == R.id.deposit) {
            intent = new Intent(this, DepositActivity.class);
            // The deposit screen is opened with depositForm set to true.
            intent.putExtra("depositForm", true);
        } else if (id == R.id.mutasi_saldo) {
            intent = new Intent(this, MutasiSaldoActivity.class);
        } else if (id == R.id.notifikasi) {
            intent = new Intent(this, NotificationActivity.class);
        } else if (id == R.id.telegramtrx) {
            webView.loadUrl(AppUtil.toAbsoluteUrl("akun/telegramtrx"));
            return true;
        } else if (id == R.id.smstrx) {
            webView.loadUrl(AppUtil.toAbsoluteUrl("akun/smstrx"));
            return true;
        } else if (id == R.id.verifikasi) {
            webView.loadUrl(AppUtil.toAbsoluteUrl("akun/verifikasi"));
            return true;
        } else if (id == R.id.pengaturan) {
            intent = new Intent(this, PengaturanProfileActivity.class);
        } else if (id == R.id.action_akun) {
            // The account item is left to the default handling and is still reported as handled.
            super.onOptionsItemSelected(item);
            return true;
        } else {
            // Any other item, the toolbar's up arrow included, calls the superclass back handling
            // directly, so unlike the back key it does not step back through the web history.
            super.onBackPressed();
            return true;
        }
        // The new screen is opened on top of this one; this activity is not finished.
        startActivity(intent);

        return true;
    }
}
