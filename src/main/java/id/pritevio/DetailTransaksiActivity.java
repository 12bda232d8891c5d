/*
 * Shows one transaction's details fetched from a server and lets the user act on it: cancel it,
 * print a receipt through an external printer app, send a testimonial or open a complaint.
 * onCreate checks for a cached user, builds two tabs and starts LoadDetailTask, whose
 * onPostExecute fills the views, stores the transaction JSON and reveals menu items. Those menu
 * items then drive the other actions. CancelTransactionTask and SendTestimonialTask post the same
 * auth fields plus the transaction id, and printReceipt turns the stored JSON into text for
 * launchPrinterApp. userJson, transactionJson, progressDialog and optionsMenu are activity state
 * that these steps fill and read in that order.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zeireload.app.R;

import com.github.kevinsawicki.http.HttpRequest;
import id.pritevio.ui.TabSlideAnimator;
import id.pritevio.data.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailTransaksiActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    TabHost tabHost;
    TextView statusView;
    ProgressDialog progressDialog;
    /**
     * transactionId starts as "0" but onCreate replaces it with the "trxID" extra, and every
     * request and complaint intent sends that value. price is read only by printReceipt and is
     * never assigned in this class itself.
     */
    String transactionId = "0", price;
    /**
     * userJson holds the cached login (username, token, name) and is parsed once in onCreate.
     * transactionJson is the "results" object of a successful detail load; the print and dialog
     * code reads it, so it must be loaded before those actions run.
     */
    JSONObject transactionJson, userJson;
    /**
     * Each dialog builder overwrites this field, so it always refers to the most recently shown
     * price or testimonial dialog.
     */
    AlertDialog dialog;
    /**
     * This is the same object as this, kept as a Context so the testimonial dialog code can pass
     * it directly.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra leaves this null, and that null is then sent as the "id" form value.
        transactionId = getIntent().getStringExtra("trxID");
        String userString = AppUtil.readCachedValue(getApplicationContext(), "user");
        // finish() does not end onCreate, so with no cached user, or one that fails to parse,
        // onCreate returns there, before the tabs are built and LoadDetailTask runs.
        if (!userString.isEmpty()) {
            try {
                userJson = new JSONObject(userString);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // progressDialog is created here, before any task can run, because the cancel and
        // testimonial tasks show and dismiss this single shared instance.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressDialog = new ProgressDialog(this);
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // There are two tabs, one for the purchase details and one for the payment details. Each
        // tab's content is a view id already present in the layout, and TabSlideAnimator reacts to
        // every tab change.
        TabHost.TabSpec spec1 = tabHost.newTabSpec("pembelian");
        spec1.setContent(R.id.pembelian);
        spec1.setIndicator(getString(R.string.pembelian));
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("pembayaran");
        spec2.setContent(R.id.pembayaran);
        spec2.setIndicator(getString(R.string.pembayaran));
        tabHost.addTab(spec2);

        tabHost.setOnTabChangedListener(new TabSlideAnimator(tabHost));

        // statusView must be assigned before the load task starts, because its onPostExecute
        // writes the status text and background into it.
        statusView = findViewById(R.id.status);
        // The task is started last, so all the views it fills already exist.
        new LoadDetailTask().execute();
    }

    private Menu optionsMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.detail_transaksi, menu);
        // The menu is kept so LoadDetailTask can reveal the print, testimonial and cancel items
        // once the transaction data shows they apply.
        optionsMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            // The home action opens MainActivity on top of this screen without finishing it.
            case R.id.action_home :
                i = new Intent(this, MainActivity.class);
                startActivity(i);
                return true;
            // Cancelling starts immediately, with no confirmation step; the task's progress dialog
            // blocks further input until the server answers.
            case R.id.action_batal :
                new CancelTransactionTask().execute();
                return true;
            case R.id.action_print :
                showPriceDialog();
                return true;
            // The four preset complaint items pass their own title as the message, while komplain5
            // passes an empty message for free text. Every complaint intent carries the
            // transaction id.
            case R.id.komplain1 :
            case R.id.komplain2 :
            case R.id.komplain3 :
            case R.id.komplain4 :
                i = new Intent(this, ContactUsActivity.class);
                i.putExtra("trxID", transactionId);
                i.putExtra("pesan", item.getTitle().toString());
                startActivity(i);
                return true;
            case R.id.komplain5 :
                i = new Intent(this, ContactUsActivity.class);
                i.putExtra("trxID", transactionId);
                i.putExtra("pesan", "");
                startActivity(i);
                return true;
            // This item only defers to the superclass handler and consumes the event.
            case R.id.action_komplain :
                super.onOptionsItemSelected(item);
                return true;
            case R.id.action_testimonial :
                showTestimonialDialog();
                return true;
            default:
        }

        // Any item not matched above, including the toolbar's up arrow, ends here and behaves like
        // the back button.
        super.onBackPressed();
        return true;
    }

    // Breaks text at spaces into lines of at most "wrap" characters, indenting
    // continuation lines so they line up with the receipt values.
    public static String wrapText(String text, int wrap){
        // Text no longer than wrap is returned unchanged. For "AAAA BBBB CCCC DDDD EEEE" (24
        // chars) with wrap 19, index 19 is a space, so the first line is chars 0 to 18. Then b
        // becomes 19 and i becomes 38, which is at least 24, so the trimmed rest "EEEE" becomes
        // the second line.
        if(text.length() > wrap) {
            int i = wrap;
            int b = 0;
            StringBuilder str = new StringBuilder();
            while (true) {
                // The scan walks back from b+wrap to the nearest space. If there is no space after
                // b, the segment is hard-cut at exactly wrap characters, so one long word is split
                // mid-word.
                while (text.charAt(i) != ' ' && i > b)
                    i -= 1;
                if (i == b)
                    i = b + wrap;
                // Each break ends with a newline plus spaces, so the next segment starts under the
                // value column. trim() drops the space the break landed on.
                str.append(text.substring(b, i).trim()).append("\n             ");
                b = i;
                i += wrap;
                // The loop stops once the next cut point would pass the end of the text, and the
                // remainder becomes the final line.
                if (i >= text.length()) {
                    str.append(text.substring(b).trim());
                    break;
                }
            }
            return str.toString();
        }
        return text;
    }

    /**
     * The print menu item is made visible only after a successful load with a SUKSES or OK status,
     * so transactionJson is set whenever this runs from the menu.
     */
    final void printReceipt() {
        try{
            StringBuilder pesan = new StringBuilder();
            // Long values are wrapped at 19 characters, but the phone number is appended as is.
            pesan.append(userJson.getString("name")).append("\n");
            pesan.append(transactionJson.getString("tanggal")).append("\n\n");
            pesan.append("        STRUK PEMBELIAN").append("\n\n");
            pesan.append("ID TRX     : ").append(transactionJson.getInt("id")).append("\n");
            pesan.append("PRODUK     : ").append(wrapText(transactionJson.getJSONObject("produk").getString("nama"), 19)).append("\n");
            pesan.append("PROVIDER   : ").append(wrapText(transactionJson.getJSONObject("provider").getString("nama"), 19)).append("\n");
            pesan.append("NOMINAL    : ").append(wrapText(transactionJson.getJSONObject("voucher").getString("nominal"), 19)).append("\n");
            // The customer id line is printed only when the server gave a non-empty id_plgn, which
            // matches how the detail screen hides that row.
            if(!transactionJson.getString("id_plgn").isEmpty())
                pesan.append("ID PLGN    : ").append(wrapText(transactionJson.getString("id_plgn"), 19)).append("\n");
            pesan.append("NO. TUJUAN : ").append(transactionJson.getString("phone")).append("\n");
            pesan.append("SN         : ").append(wrapText(transactionJson.getString("sn"), 19)).append("\n");
            // The price line uses the price field, not the transaction's harga.
            pesan.append("HARGA      : ").append(price).append("\n\n");
            pesan.append("          Terima Kasih").append("\n");
            pesan.append("     Atas Kepercayaan Anda").append("\n\n\n\n");

            // The whole receipt text goes into a "rawbt:" URI, and launchPrinterApp routes it to
            // the printer app.
            String code = "rawbt:" + pesan.toString();
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(code));
            launchPrinterApp(sendIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPriceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.harga);
        builder.setMessage("Jika kamu menjual kembali produk ini ke orang lain silakan masukan harga jual tersebut.");

        View dialogView = View.inflate(this, R.layout.print_dialog, null);
        EditText priceField = dialogView.findViewById(R.id.harga);
        // The field's default visibility is not relied on; it is shown explicitly here.
        priceField.setVisibility(View.VISIBLE);
        try {
            // Both the hint and the text are the server's harga. If the key is missing, the field
            // stays blank and the dialog still opens.
            priceField.setHint(transactionJson.getString("harga"));
            priceField.setText(transactionJson.getString("harga"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setView(dialogView);

        // The listeners get this activity plus the price field, so the entered value can be read
        // when the positive button is pressed.
        builder.setNegativeButton("Batal", new DetailDismissListener(this));
        builder.setPositiveButton("Lanjutkan", new DetailRemarkSaveListener(this, priceField));
        dialog = builder.create();
        dialog.setOnShowListener(new DetailDialogShowListener(this));
        dialog.show();
    }

    private void showTestimonialDialog() {
        View formView = View.inflate(context, R.layout.form_testimonial, null);
        AlertDialog.Builder konfirmasi = new AlertDialog.Builder(context);
        konfirmasi.setTitle(getString(R.string.kirim_testimonial));
        konfirmasi.setView(formView);

        final EditText pesan = formView.findViewById(R.id.pesan);

        // Because the dialog is not cancelable, back presses and outside taps do nothing, and the
        // dialog closes only through its buttons.
        konfirmasi.setCancelable(false);
        // The submit listener receives the message EditText itself, not its text, so it reads
        // whatever the user typed at the moment of the click.
        konfirmasi.setPositiveButton(getString(R.string.kirim), new DetailMessageSubmitListener(this, pesan));
        konfirmasi.setNegativeButton(getString(R.string.batal), new DetailCancelListener(this));

        dialog = konfirmasi.create();
        dialog.setOnShowListener(new DetailConfirmShowListener(this));
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    class LoadDetailTask extends AsyncTask<Void, Void, JSONObject> {
        private String responseBody = "";
        /**
         * The task is an inner class, so it reads userJson and transactionId straight from the
         * activity and writes transactionJson back to it.
         */
        final DetailTransaksiActivity activity = DetailTransaksiActivity.this;

        private LoadDetailTask() {}

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject jsonObject;
            try {
                // The request sends the login credentials, the cached reg_id and the transaction
                // id as form fields.
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/transaction-details"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("id", transactionId);
                // On a non-OK response, responseBody stays "", and parsing "" throws. Because of
                // this, HTTP errors, network errors and bad JSON all end as a null result.
                if(request.ok()){
                    responseBody = request.body();
                }
                jsonObject = new JSONObject(responseBody);
            } catch (Exception e) {
                jsonObject = null;
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null){
                try {
                    if(result.getBoolean("success")) {
                        transactionJson = result.getJSONObject("results");
                        // When batalkan is true, the second item of the inflated menu is revealed
                        // by its position. Reordering the menu resource would therefore change
                        // which item appears.
                        if(transactionJson.getBoolean("batalkan")) {
                            optionsMenu.getItem(1).setVisible(true);
                        }
                        ((TextView) findViewById(R.id.id)).setText(transactionId);
                        ((TextView) findViewById(R.id.produk)).setText(transactionJson.getJSONObject("produk").getString("nama"));
                        ((TextView) findViewById(R.id.providerLabel)).setText(transactionJson.getJSONObject("produk").getJSONObject("labels").getString("provider"));
                        ((TextView) findViewById(R.id.provider)).setText(transactionJson.getJSONObject("provider").getString("nama"));

                        ((TextView) findViewById(R.id.nominalLabel)).setText(transactionJson.getJSONObject("produk").getJSONObject("labels").getString("voucher"));
                        ((TextView) findViewById(R.id.nominal)).setText(transactionJson.getJSONObject("voucher").getString("nominal"));
                        // The customer id row stays hidden unless the server sends a non-empty
                        // value; its label text also comes from the product's labels object.
                        String idPlgn = transactionJson.getString("id_plgn");
                        if (!idPlgn.isEmpty()) {
                            ((TextView) findViewById(R.id.idPlgnLabel)).setText(transactionJson.getJSONObject("produk").getJSONObject("labels").getString("id_plgn"));
                            ((TextView) findViewById(R.id.idPlgn)).setText(idPlgn);
                            findViewById(R.id.idPlgnContainer).setVisibility(View.VISIBLE);
                        }
                        ((TextView) findViewById(R.id.phone)).setText(transactionJson.getString("phone"));
                        ((TextView) findViewById(R.id.harga)).setText(transactionJson.getString("harga"));
                        ((TextView) findViewById(R.id.tanggal)).setText(transactionJson.getString("tanggal"));
                        // The three status fields are separate: code drives the badge, pembayaran
                        // is the payment state and pengisian is the refill state.
                        final String status = transactionJson.getJSONObject("status").getString("code");
                        String statusPM = transactionJson.getJSONObject("status").getString("pembayaran");
                        String statusRefill = transactionJson.getJSONObject("status").getString("pengisian");

                        statusView.setText(status);

                        // Each status code gets a coloured background, and several codes share a
                        // colour. A code not listed keeps the layout's default background but
                        // still shows its text.
                        switch (status) {
                            case "SUKSES", "OK" -> statusView.setBackgroundResource(R.drawable.bg_status_success);
                            case "IP", "PROSES" -> statusView.setBackgroundResource(R.drawable.bg_status_info);
                            case "WP", "TERTUNDA" -> statusView.setBackgroundResource(R.drawable.bg_status_warning);
                            case "CL", "BATAL", "GAGAL" -> statusView.setBackgroundResource(R.drawable.bg_status_danger);
                        }

                        String sn = transactionJson.getString("sn");

                        // A non-empty serial number is shown in the SN row. Without one, the same
                        // row is reused with a "Keterangan" label to show ket_gagal. That happens
                        // only when payment succeeded or was refunded, refill failed and the key
                        // exists, and has() prevents a JSONException when it is absent.
                        if (!sn.isEmpty()) {
                            ((TextView) findViewById(R.id.sn)).setText(sn);
                            findViewById(R.id.snContaniner).setVisibility(View.VISIBLE);
                        } else if ((statusPM.equals("Sukses") || statusPM.equals("Refund")) && statusRefill.equals("Gagal") && transactionJson.has("ket_gagal")) {
                            ((TextView) findViewById(R.id.snLabel)).setText("Keterangan");
                            ((TextView) findViewById(R.id.sn)).setText(transactionJson.getString("ket_gagal"));
                            findViewById(R.id.snContaniner).setVisibility(View.VISIBLE);
                        }

                        // Printing and testimonials are offered only for successful transactions.
                        // A null or absent testimonial shows the send action; otherwise the saved
                        // testimonial is displayed instead.
                        if(status.equals("SUKSES") || status.equals("OK")) {
                            optionsMenu.findItem(R.id.action_print).setVisible(true);
                            if(transactionJson.isNull("testimonial"))
                                optionsMenu.findItem(R.id.action_testimonial).setVisible(true);
                            else {
                                ((TextView) findViewById(R.id.tvNama)).setText(transactionJson.getJSONObject("testimonial").getString("nama"));
                                ((TextView) findViewById(R.id.tvTanggal)).setText(transactionJson.getJSONObject("testimonial").getString("tanggal"));
                                ((TextView) findViewById(R.id.tvPhone)).setText(transactionJson.getJSONObject("testimonial").getString("phone"));
                                ((TextView) findViewById(R.id.tvPesan)).setText(transactionJson.getJSONObject("testimonial").getString("pesan"));
                                findViewById(R.id.testimonial).setVisibility(View.VISIBLE);
                            }
                        }

                        // statusPay is the same "pembayaran" status read earlier as statusPM.
                        final String payID = transactionJson.getJSONObject("pembayaran").getString("id");
                        final String statusPay = transactionJson.getJSONObject("status").getString("pembayaran");
                        boolean expired = transactionJson.getJSONObject("pembayaran").getBoolean("expired");

                        ((TextView) findViewById(R.id.namaPayment)).setText(transactionJson.getJSONObject("pembayaran").getString("nama"));
                        // If a bank account is present, it is shown together with a
                        // confirm-payment button bound to this payment id. Otherwise the account
                        // rows are hidden, and a button to view the payment appears only while the
                        // payment is still Pending and not expired.
                        if(!transactionJson.getJSONObject("pembayaran").isNull("rekening")) {
                            ((TextView) findViewById(R.id.nomorRek)).setText(transactionJson.getJSONObject("pembayaran").getJSONObject("rekening").getString("nomor"));
                            ((TextView) findViewById(R.id.atasNama)).setText(transactionJson.getJSONObject("pembayaran").getJSONObject("rekening").getString("atas_nama"));
                            Button button = findViewById(R.id.confirmPayment);
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(new RiwayatPaymentClickListener(this, payID));
                        } else {
                            findViewById(R.id.nomorRekContainer).setVisibility(View.GONE);
                            findViewById(R.id.atasNamaContainer).setVisibility(View.GONE);

                            if(statusPay.equals("Pending") && !expired) {
                                Button button = findViewById(R.id.detailPayment);
                                button.setVisibility(View.VISIBLE);
                                button.setOnClickListener(new RiwayatViewClickListener(this));
                            }
                        }

                        // An empty payment date hides its row rather than showing a blank value.
                        String tanggalpembayaran = transactionJson.getJSONObject("pembayaran").getString("tanggal");
                        if (tanggalpembayaran.isEmpty()) {
                            findViewById(R.id.tanggalPaymentContaniner).setVisibility(View.GONE);
                        } else {
                            ((TextView) findViewById(R.id.tanggalPayment)).setText(tanggalpembayaran);
                        }

                        // A payment that is Pending but expired is labelled as no longer valid
                        // instead of showing the raw status.
                        if(statusPay.equals("Pending") && expired) {
                            ((TextView) findViewById(R.id.statusPayment)).setText(R.string.tidak_berlaku);
                        } else {
                            ((TextView) findViewById(R.id.statusPayment)).setText(transactionJson.getJSONObject("status").getString("pembayaran"));
                        }

                        // Expired payments hide their expiry row; the expiry date text is still
                        // filled in below.
                        if(expired)
                            findViewById(R.id.expiredPaymentContainer).setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.jumlahPayment)).setText(transactionJson.getString("harga"));
                        ((TextView) findViewById(R.id.expiredPayment)).setText(transactionJson.getJSONObject("pembayaran").getString("expired_date"));
                    } else {
                        // On a failure whose message mentions verification, the account
                        // verification page opens. Any other failure is treated as an invalid
                        // session: the saved user file is deleted and the login screen replaces
                        // this one.
                        if (result.getString("message").contains("verifikasi")) {
                            AppUtil.openWebView(DetailTransaksiActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            startActivity(new Intent(DetailTransaksiActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // The views are filled in order, so an exception partway leaves earlier fields
                    // set and later ones at their layout defaults.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
            }
            // The progress bar is hidden and the tabs are shown on every path, including errors,
            // so a failed load still reveals the empty tabs.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            tabHost.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CancelTransactionTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            // This builds the same request as LoadDetailTask but posts to the cancel endpoint. Any
            // failure before parsing yields null.
            JSONObject jsonObject;
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/cancel-transaction"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("id", transactionId);
                String responseBody = "";
                if (request.ok()) {
                    responseBody = request.body();
                }
                jsonObject = new JSONObject(responseBody);
            } catch (Exception e) {
                jsonObject = null;
            }
            return jsonObject;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            // The dialog shown in onPreExecute is dismissed first, so it closes on every outcome.
            progressDialog.dismiss();
            if (result != null) {
                try {
                    // After a successful cancel, this screen is replaced by the transaction
                    // history. A server refusal shows its message in a snackbar and leaves this
                    // screen as it is.
                    if(result.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(DetailTransaksiActivity.this, RiwayatTransaksiActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Snackbar.make(coordinatorLayout, result.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(coordinatorLayout, getString(R.string.error_proses), Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(coordinatorLayout, getString(R.string.error_proses), Snackbar.LENGTH_LONG).show();
            }
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.membatalkan_transaksi));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // The spinner cannot be dismissed by the user, which keeps them from triggering a
            // second request while one is running.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SendTestimonialTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * The testimonial text is captured when the task is created, so later edits to the dialog
         * field do not affect the request.
         */
        private String responseBody = "", message;
        SendTestimonialTask(String pesan) {
            message = pesan;
        }
        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject jsonObject;
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/send-testimonial"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("pesan", message);
                // This endpoint takes the transaction id as "trx_id", not "id".
                request.form("trx_id", transactionId);
                if(request.ok()){
                    responseBody = request.body();
                }
                jsonObject = new JSONObject(responseBody);
            } catch (Exception e) {
                jsonObject = null;
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            if (result != null){
                try {
                    if(result.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                        // The activity finishes and restarts with its own intent, which keeps the
                        // trxID extra. The reload then fetches the saved testimonial and shows it
                        // instead of the send action.
                        finish();
                        startActivity(getIntent());
                    } else {
                        Snackbar.make(coordinatorLayout, result.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(coordinatorLayout, getString(R.string.error_proses), Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(coordinatorLayout, getString(R.string.error_proses), Snackbar.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Like the cancel task, this shows the shared progress dialog in a state the user
            // cannot dismiss.
            progressDialog.setMessage(getString(R.string.dialog_proses));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    // Sends the intent to the RawBT printer app, or opens its store page when it is not installed.
    protected void launchPrinterApp(Intent intent) {
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        // getPackageInfo throws NameNotFoundException when the app is absent, which leaves info
        // null.
        if (null != pm) {
            try {
                info = pm.getPackageInfo("ru.a402d.rawbtprinter", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // When the app is missing, the store listing opens through the market scheme, with the web
        // store page as a fallback if nothing handles that scheme. The receipt intent is then
        // dropped, so printing must be started again after installing.
        if (null == info) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.a402d.rawbtprinter")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.a402d.rawbtprinter")));
            }
        } else {
            // Setting the package makes this ACTION_VIEW intent go only to the printer app.
            intent.setPackage("ru.a402d.rawbtprinter");
            startActivity(intent);
        }
    }
}
