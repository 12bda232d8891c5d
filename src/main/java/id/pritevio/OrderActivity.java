/*
 * Lets the user order a voucher for one product, passed in through the intent extras, after
 * reading the stored user JSON whose username and token go with every request. onCreate calls
 * loadOrderData, which fills the vouchers, orderPayments and validators arrays either from the
 * cache or through a chain of tasks: FetchVouchersTask, then FetchOrderPaymentsTask, then
 * FetchValidatorsTask. populateProviders and populateVouchers build the provider and voucher
 * spinners and hand their data to select listeners. validateOrderInput checks the input, and
 * showConfirmDialog shows the order for review. SubmitOrderTask then posts the order, and on
 * success CheckTransactionTask opens the transaction details. The activity fields are the shared
 * order state: the listeners and tasks write them, and the dialog and the order request read them.
 */
package id.pritevio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zeireload.app.R;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.kevinsawicki.http.HttpRequest;
import id.pritevio.data.AppUtil;
import android.support.v4.content.ContextCompat;

public class OrderActivity extends AppCompatActivity {

    /**
     * Product id from the "productID" extra; populateProviders keeps only vouchers whose produk.id
     * equals it.
     */
    String productId        = "";
    String productName      = "";
    String phoneNumber      = "";
    /**
     * Set from the first matching voucher whose labels have "id_plgn"; once it is non-empty,
     * validateOrderInput requires a customer id and the confirmation dialog shows one.
     */
    String customerIdLabel  = "";
    /**
     * Read from customerIdView in validateOrderInput; it is sent as id_plgn only when non-empty.
     */
    String customerId       = "";
    /**
     * Provider label from produk.labels.provider, overwritten by every new provider
     * populateProviders adds; it titles the provider row of the confirmation dialog.
     */
    String providerName     = "";
    String operatorName     = "";
    /**
     * Sent as voucher_id by SubmitOrderTask.
     */
    String voucherId        = "";
    /**
     * Voucher label of the last voucher populateVouchers matched; used in the spinner header and
     * the confirmation dialog.
     */
    String voucherLabel     = "";
    String nominal          = "";
    String price            = "";
    /**
     * Activity reference used by showConfirmDialog for the layout inflater and the dialog builder.
     */
    Context context         = this;
    EditText phoneInput;
    LinearLayout orderLayout;
    RelativeLayout voucherLayout, priceLayout;
    ProgressDialog progressDialog;
    WebView descriptionView;
    TextView priceText;
    TextView customerIdView;
    Button submitButton;
    CoordinatorLayout coordinatorLayout;
    /**
     * Parsed stored user; every request reads "username" and "token" from it, so a missing key
     * makes that request fail in its catch.
     */
    JSONObject userJson;
    /**
     * Voucher array from the cache or FetchVouchersTask; populateProviders iterates over it and
     * needs it to be set first.
     */
    JSONArray vouchers;
    /**
     * Payment array; both the confirmation spinner and SubmitOrderTask skip entries whose
     * "disabled" is true.
     */
    JSONArray orderPayments;
    JSONArray validators;
    /**
     * Position among enabled payments only, not an index into orderPayments; the confirmation
     * dialog restores it and SubmitOrderTask maps it back.
     */
    Integer selectedPaymentIndex = 0;
    Boolean contactSelected = false;
    Boolean prefixMatched = false;
    /**
     * loadOrderData allows maxRetries further attempts after a cache failure; retryCount counts
     * them and is never reset in the shown code.
     */
    int retryCount = 0, maxRetries = 2;
    /**
     * One toast shared by all retry messages, so each new text replaces the one on screen.
     */
    Toast toast;

    @SuppressLint("StaticFieldLeak")
    private class CheckTransactionTask extends AsyncTask<Void, Void, JSONObject> {
        String transactionId;

        CheckTransactionTask(String id) {
            transactionId = id;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            String content = "";

            try {
                // A non-OK response leaves content empty, the JSON parse then throws, and null is
                // returned; either way onPostExecute does the same thing.
                HttpRequest request = HttpRequest.get(AppUtil.toAbsoluteUrl("/cron"));

                if (request.ok()) {
                    content = request.body();
                }
            }
            catch (HttpRequest.HttpRequestException e) {
                return null;
            }

            try {
                return new JSONObject(content);
            }
            catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressDialog.dismiss();
            Intent intent = new Intent(OrderActivity.this, DetailTransaksiActivity.class);

            intent.putExtra("trxID", transactionId);
            startActivity(intent);
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SubmitOrderTask extends AsyncTask<Void, Void, JSONObject> {

        String paymentId = "";

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // The index is a spinner position among enabled payments. If it does not resolve
                // to a payment, paymentId stays empty and the order is still sent with it.
                for (int index = 0, enabled = -1; index < orderPayments.length() && paymentId.isEmpty(); index++) {
                    // Example: payments [A enabled, B disabled, C enabled] with
                    // selectedPaymentIndex 1. A makes enabled 0, B is skipped, and C makes enabled
                    // 1, which matches, so "C's id" is used and the loop stops.
                    JSONObject payment = orderPayments.getJSONObject(index);
                    if (!payment.getBoolean("disabled") && ++enabled == selectedPaymentIndex) {
                        paymentId = payment.getString("id");
                    }
                }
            }
            catch (Exception e1) { }

            try {
                String content = "";
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/order"));

                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("voucher_id", voucherId);
                request.form("phone", phoneNumber);
                request.form("payment", paymentId);

                // id_plgn is added only for products that asked for a customer id and got one.
                if (!customerId.isEmpty()) {
                    request.form("id_plgn", customerId);
                }

                // On a non-OK status the body is not read, so parsing the empty content throws and
                // null is returned, which leads to the generic error toast.
                if (request.ok()) {
                    content = request.body();
                }

                return new JSONObject(content);
            }
            catch (Exception e) { }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressDialog.dismiss();

            if (json != null) {
                try {
                    JSONObject results;
                    String message;

                    // status true means the order was placed. Its results.id is passed to
                    // CheckTransactionTask, which shows no dialog of its own before it opens the
                    // details screen.
                    if (json.getBoolean("status")) {

                        try {
                            results = json.getJSONObject("results");
                            new CheckTransactionTask (results.getString("id")).execute();
                        }
                        catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                        }
                    }
                    else if (!json.getBoolean("success")) {
                        message = json.getString("message");

                        if (message.contains("verifikasi")) {
                            AppUtil.openWebView(OrderActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            Intent intent = new Intent(OrderActivity.this, LoginActivity.class);

                            startActivity(intent);
                            finish();
                        }
                    }
                    else {
                        // status false with success true shows the server's message in a snackbar
                        // and leaves the form in place for another try.
                        message = json.getString("message");

                        Snackbar
                                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                                .show();
                    }

                    // Returning here keeps a handled response from falling through to the generic
                    // toast. A missing key throws before it and reaches that toast instead.
                    return;
                }
                catch (Exception e) { }
            }

            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by back or by touch, so it stays until a callback
            // dismisses it.
            progressDialog.setMessage(getString(R.string.dialog_proses)); //menampilkan progress dialog
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchOrderPaymentsTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                String content = "";
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/get-order-payments"));

                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));

                if (request.ok()) {
                    content = request.body();
                }

                return new JSONObject(content);
            }
            catch (Exception e) { }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {
                    String message;

                    if (!json.getBoolean("success")) {
                        message = json.getString("message");

                        if (message.contains("verifikasi")) {
                            progressDialog.dismiss();
                            AppUtil.openWebView(OrderActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        }
                        else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            Intent intent = new Intent(OrderActivity.this, LoginActivity.class);

                            startActivity(intent);
                            finish();
                        }
                    }
                    else {
                        // Both the field and the cache are updated. The cache wraps the array as
                        // {"data": ..., "saved": epoch seconds}, the shape loadOrderData parses
                        // back.
                        orderPayments = json.getJSONArray("results");

                        JSONObject object = new JSONObject();

                        object.put("data", orderPayments);
                        object.put("saved", System.currentTimeMillis() / 1000L);
                        AppUtil.writeCachedValue(getApplicationContext(), "order_payments", object.toString());
                        // Validators are fetched only after payments succeed, so a failure here
                        // stops the chain with the error toast.
                        new FetchValidatorsTask().execute();
                    }

                    return;
                }
                catch (Exception e) { }
            }

            // Reached on a null result or on any JSON error while handling the response.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchValidatorsTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                String content = "";
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/get-validators"));

                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));

                if (request.ok()) {
                    content = request.body();
                }

                return new JSONObject(content);
            }
            catch (Exception e) { }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressDialog.dismiss();

            if (json != null) {
                try {
                    if (json.getBoolean("success")) {
                        // Stored in the field and cached in the same data/saved shape as the other
                        // two arrays.
                        validators = json.getJSONArray("results");

                        JSONObject object = new JSONObject();

                        object.put("data", validators);
                        object.put("saved", System.currentTimeMillis() / 1000L);
                        AppUtil.writeCachedValue(getApplicationContext(), "validators", object.toString());
                    }
                    else {
                        String message = json.getString("message");

                        if (message.contains("verifikasi")) {
                            AppUtil.openWebView(OrderActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            Intent intent = new Intent(OrderActivity.this, LoginActivity.class);

                            startActivity(intent);
                            finish();
                        }
                    }

                    return;
                }
                catch (Exception e) { }
            }

            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchVouchersTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                String content = "";
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/get-vouchers"));

                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));

                if (request.ok()) {
                    content = request.body();
                }

                return new JSONObject(content);
            }
            catch (Exception e) { }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {
                    String message;

                    if (!json.getBoolean("success")) {
                        message = json.getString("message");

                        if (message.contains("verifikasi")) {
                            progressDialog.dismiss();
                            AppUtil.openWebView(OrderActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            Intent intent = new Intent(OrderActivity.this, LoginActivity.class);

                            startActivity(intent);
                            finish();
                        }
                    }
                    else {
                        // The field is set before populateProviders runs, because that method
                        // iterates over it.
                        vouchers = json.getJSONArray("results");

                        JSONObject object = new JSONObject();

                        object.put("data", vouchers);
                        object.put("saved", System.currentTimeMillis() / 1000L);
                        AppUtil.writeCachedValue(getApplicationContext(), "vouchers", object.toString());
                        // An empty list means no provider id is preselected; the spinner still
                        // auto-selects when only one provider exists.
                        populateProviders(new ArrayList());

                        // The payments request, and through it the validators request, is made
                        // only when no payments are cached.
                        if (AppUtil.readCachedValue(getApplicationContext(), "order_payments").isEmpty()) {
                            new FetchOrderPaymentsTask().execute();
                        }
                    }

                    return;
                }
                catch (Exception e) { }
            }

            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.dialog_proses)); //menampilkan progress dialog
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Fills the provider spinner from the cached vouchers whose product id equals productId, one
     * entry per distinct provider name after a header at position 0. Provider ids in providerList
     * mark an entry for preselection; PhonePrefixWatcher passes the ids that the typed prefix
     * matched, the loaders an empty list. Any JSON error ends the method with a generic toast.
     */
    void populateProviders(ArrayList providerList) {
        try {
            Spinner providerSpinner = findViewById(R.id.provider);
            // providers holds the spinner text, with the header at index 0. sameProviders holds
            // the JSON string of every voucher for this product and is passed to
            // ProviderSelectListener.
            ArrayList<String> providers = new ArrayList();
            ArrayList<String> sameProviders = new ArrayList();
            Integer selectPosition = 0;
            Integer selectedCount = 0;

            providers.add("-- " + getString(R.string.pilih) + " --");

            for (int index = 0; index < vouchers.length(); index++) {
                final JSONObject voucher = vouchers.getJSONObject(index);
                final JSONObject voucherProduct = voucher.getJSONObject("produk");
                final JSONObject voucherProvider = voucher.getJSONObject("provider");

                if (voucherProduct.getString("id").equals(productId)) {
                    sameProviders.add(voucher.toString());

                    // Each provider name is added once, at its first voucher, so the later label
                    // and selection steps run once per provider.
                    if (!providers.contains(voucherProvider.getString("nama"))) {
                        providerName = voucherProduct.getJSONObject("labels").getString("provider");
                        providers.add(voucherProvider.getString("nama"));
                        // The header is rewritten with the provider label each time a provider is
                        // added, so it ends up with the last label read.
                        providers.set(0, "-- " + getString(R.string.pilih) + " " + providerName + " --");

                        // selectPosition is recorded as the list size after adding, which is the
                        // spinner index plus one. Example: the header plus provider X gives size
                        // 2, so selectPosition is 2 and X is later selected at 2 - 1 = 1. Any
                        // later matching provider resets it to 0, so no entry is preselected.
                        if (providerList.contains(voucherProvider.getString("id"))) {
                            if (selectedCount == 0) {
                                selectPosition = providers.size();
                                selectedCount++;
                            }
                            else {
                                selectPosition = 0;
                            }
                        }

                        // Only the first matching product label with "id_plgn" sets the hint and
                        // shows the field, because customerIdLabel is then no longer empty.
                        if (voucherProduct.getJSONObject("labels").has("id_plgn")
                                && customerIdLabel.isEmpty()) {
                            customerIdLabel = voucherProduct.getJSONObject("labels").getString("id_plgn");
                            customerIdView.setHint(customerIdLabel);
                            customerIdView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            providerSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, providers));

            // Header plus exactly one provider: that provider is selected at once.
            if (providers.size() == 2) {
                providerSpinner.setSelection(1);
            }
            else if (selectPosition != 0) {
                providerSpinner.setSelection(selectPosition - 1);
            }

            // Both layouts are shown even when no voucher matched, leaving only the header in the
            // spinner.
            findViewById(R.id.providerLayout).setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.VISIBLE);

            providerSpinner.setOnItemSelectedListener(
                    new ProviderSelectListener(this, providers, sameProviders)
            );
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the voucher spinner from the voucher JSON strings in vouchersList whose provider name
     * equals providerItem. Each nominal is added after a header, and VoucherSelectListener gets a
     * map from spinner position to voucher JSON.
     */
    void populateVouchers(ArrayList vouchersList, String providerItem) {
        SparseArray<String> voucherIds = new SparseArray();
        ArrayList<String> vouchersItem = new ArrayList<>();
        Spinner voucherSpinner;

        vouchersItem.add("-- " + getString(R.string.pilih) + " --");

        for (int index = 0; index < vouchersList.size(); index++) {
            try {
                JSONObject voucher = new JSONObject(
                        vouchersList.get(index)
                                .toString()
                );

                if (voucher.getJSONObject("provider")
                        .getString("nama")
                        .equals(providerItem)) {
                    voucherLabel = voucher.getJSONObject("produk").getJSONObject("labels").getString("voucher");
                    // The key is the list size before the add, so it equals the position the
                    // nominal gets in the spinner. Example: the header is at 0, so the first match
                    // is keyed 1.
                    voucherIds.put(vouchersItem.size(), voucher.toString());
                    vouchersItem.add(voucher.getString("nominal"));
                    vouchersItem.set(0, "-- " + getString(R.string.pilih) + " " + voucherLabel + " --");
                }
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        voucherSpinner = findViewById(R.id.voucher);
        voucherSpinner.setAdapter(
                new ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_dropdown_item,
                        vouchersItem
                )
        );
        voucherLayout.setVisibility(View.VISIBLE);

        voucherSpinner.setOnItemSelectedListener(
                new VoucherSelectListener(this, voucherIds)
        );
    }

    /**
     * Copies the phone and customer id inputs into the fields, hides the keyboard, and opens the
     * confirmation dialog only when the input passes the checks.
     */
    final void validateOrderInput() {
        CharSequence message;

        phoneNumber = phoneInput.getText().toString();
        customerId = customerIdView.getText().toString();

        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }

        // The length bounds are inclusive; for example, 8 characters passes and 7 or 14 fails.
        // Only the length is checked here, not which characters are used.
        if (phoneNumber.length() >= 8 && phoneNumber.length() <= 13) {
            // A customer id is required only when populateProviders found an id_plgn label for
            // this product.
            if (!customerIdLabel.isEmpty() && customerId.length() == 0) {
                message = customerIdLabel + " dibutuhkan";

                Snackbar
                        .make(coordinatorLayout, message, Snackbar.LENGTH_SHORT)
                        .show();
            }
            else {
                showConfirmDialog();
            }
        }
        else {
            message = getString(R.string.error_hp_length);

            Snackbar
                    .make(coordinatorLayout, message, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Uses the cached vouchers, payments and validators only when the voucher cache is at most
     * 3600 seconds old. An older voucher cache deletes all three files together and fetches again
     * from the vouchers. A missing voucher cache also fetches again, and so does a retry after a
     * payments or validators cache that is missing or cannot be parsed.
     */
    final void loadOrderData() {
        String cachedVouchers = AppUtil.readCachedValue(getApplicationContext(), "vouchers");
        String cachedPayments = AppUtil.readCachedValue(getApplicationContext(), "order_payments");
        String cachedValidators = AppUtil.readCachedValue(getApplicationContext(), "validators");

        if (!cachedVouchers.isEmpty()) {
            try {
                JSONObject vouchers = new JSONObject(cachedVouchers);
                // All three caches are parsed in one try block, so a payments or validators entry
                // that cannot be parsed, or is missing, sends the whole load into the retry path.
                JSONObject payments = new JSONObject(cachedPayments);
                JSONObject validators = new JSONObject(cachedValidators);
                // "saved" was written as a long of epoch seconds. It is read as a string and
                // parsed to Integer, so a value outside the int range makes the parse throw and
                // leads to the retry path.
                Integer vouchersOld = Integer.parseInt(vouchers.getString("saved"));
                Integer timeNow = (int) (System.currentTimeMillis() / 1000L);

                // cached data older than one hour is fetched again
                if (vouchersOld < (timeNow - 3600)) {
                    getApplicationContext().deleteFile("vouchers.txt");
                    getApplicationContext().deleteFile("order_payments.txt");
                    getApplicationContext().deleteFile("validators.txt");
                    new FetchVouchersTask().execute();
                }
                else {
                    // The locals share names with the fields, so "this." is needed to assign the
                    // fields.
                    this.vouchers = vouchers.getJSONArray("data");
                    orderPayments = payments.getJSONArray("data");
                    this.validators = validators.getJSONArray("data");
                    populateProviders(new ArrayList());
                }
            }
            catch (Exception e) {
                // At most maxRetries (2) further attempts are made, each scheduled 3000 ms later
                // through RetryTask. The three caches are dropped first, so a retry fetches them
                // again. After that only the error toast is shown. The single toast object is
                // reused so repeated messages replace each other.
                getApplicationContext().deleteFile("vouchers.txt");
                getApplicationContext().deleteFile("order_payments.txt");
                getApplicationContext().deleteFile("validators.txt");
                // With maxRetries 2, the third failure only shows the error toast.
                if (retryCount < maxRetries) {
                    retryCount++;

                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), getText(R.string.error_proses), Toast.LENGTH_LONG);
                    }

                    toast.setText("Mengulang (" + retryCount + ") ...");
                    toast.show();
                    new Timer().schedule(new RetryTask(this), 3000);
                }
                else {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), getText(R.string.error_proses), Toast.LENGTH_LONG);
                    }

                    toast.show();
                }
            }
        }
        else {
            // No cached vouchers: fetch through the task chain. Payments are then fetched only if
            // their cache is also empty.
            new FetchVouchersTask().execute();
        }
    }

    /**
     * Shows the order summary, a payment spinner and confirm/cancel buttons. Any exception while
     * building the dialog shows its message in a toast, and no dialog appears.
     */
    private void showConfirmDialog() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View promptView = layoutInflater.inflate(R.layout.konfirmasi_order, coordinatorLayout, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.konfirmasi_order);
            builder.setView(promptView);

            TextView produk = promptView.findViewById(R.id.produk);

            produk.setText(productName);

            // operator
            TextView operatorLabel = promptView.findViewById(R.id.operatorLabel);
            TextView operatorTarget = promptView.findViewById(R.id.operator);

            operatorLabel.setText(providerName);
            operatorTarget.setText(operatorName);

            // nominal
            TextView nominalLabel = promptView.findViewById(R.id.nominalLabel);
            TextView nominalText = promptView.findViewById(R.id.nominal);

            nominalLabel.setText(voucherLabel);
            nominalText.setText(nominal);

            // idplgn
            if (!customerId.isEmpty()) {
                TextView idplgn = promptView.findViewById(R.id.idPlgn);
                TextView idPlgnLabel = promptView.findViewById(R.id.idPlgnLabel);

                idplgn.setText(customerId);
                idPlgnLabel.setText(customerIdLabel);
                promptView.findViewById(R.id.idPlgnContainer).setVisibility(View.VISIBLE);
            }

            // phone
            TextView phone = promptView.findViewById(R.id.phone);

            phone.setText(phoneNumber);

            // harga
            TextView harga = promptView.findViewById(R.id.harga);

            harga.setText(price);

            // Only enabled payments are listed, so spinner positions count the same way as the
            // mapping in SubmitOrderTask.
            ArrayList<String> paymentList = new ArrayList<>();

            for (int index = 0; index < orderPayments.length(); index++) {
                JSONObject payment = orderPayments.getJSONObject(index);

                if (!payment.getBoolean("disabled")) {
                    paymentList.add(payment.getString("nama"));
                }
            }

            Spinner paymentSpinner = promptView.findViewById(R.id.payment);

            paymentSpinner.setAdapter(
                    new ArrayAdapter(
                            this,
                            android.R.layout.simple_spinner_dropdown_item,
                            paymentList
                    )
            );
            // Restores the previous choice. This assumes the index is still within the list of
            // enabled payments.
            paymentSpinner.setSelection(selectedPaymentIndex);
            paymentSpinner.setOnItemSelectedListener(
                    new PaymentSelectListener(this)
            );
            // Not cancelable: the dialog closes only through OrderConfirmListener or
            // OrderCancelListener.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.konfirmasi, new OrderConfirmListener(this));
            builder.setNegativeButton(getString(R.string.batal), new OrderCancelListener(this));

            AlertDialog dialog = builder.create();

            dialog.setOnShowListener(
                    new ButtonColorOnShowListener(this, dialog)
            );dialog.show();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code 1 is the case onActivityResult handles for the picked phone.
     */
    public void doLaunchContactPicker(View view) {
        Intent contactPickerIntent =
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, 1);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case (1):
                    String contactId = "";
                    String phoneNumber = "";
                    // The local phoneNumber shadows the field; the field changes only when
                    // validateOrderInput reads the input.
                    Uri contactData = data.getData();

                    if (contactData != null) {
                        // The last path segment of the picked URI is used as the Phone._ID to look
                        // up that contact's number.
                        contactId = contactData.getLastPathSegment();
                        Cursor c =  getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                                ContactsContract.CommonDataKinds.Phone.DATA }, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[] {
                                contactId }, null);

                        if (c != null) {
                            if (c.getCount() > 0) {
                                c.moveToFirst();
                                phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                            }

                            c.close();
                        }
                    }

                    if (!phoneNumber.isEmpty()) {
                        // Every character except digits and dots is dropped. Example: "+62
                        // 812-3456" becomes "628123456" and then, after the 62 rule below,
                        // "08123456".
                        phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");

                        // replace the country code 62 with a leading 0
                        if (phoneNumber.startsWith("62")) {
                            phoneNumber = "0" + phoneNumber.substring(2);
                        }

                        // The flag is reset before setText, which triggers the text watcher on
                        // phoneInput.
                        contactSelected = false;
                        phoneInput.setText(phoneNumber);
                    }

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (progressDialog.isShowing()) {
            Snackbar
                    .make(coordinatorLayout, "Mohon tunggu!, proses sedang berjalan.",
                            Snackbar.LENGTH_SHORT)
                    .show();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // The permission is requested only when the rationale check returns false. When it returns
        // true, nothing is asked here. Request code 1 is matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1
                );
            }
        }

        intent = getIntent();
        productId = intent.getStringExtra("productID");
        productName = intent.getStringExtra("productName");

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(productName);
        }

        // The stored user must be present and parse as JSON before any view setup, since every
        // request reads its username and token.
        String user = AppUtil.readCachedValue(getApplicationContext(), "user");

        // Without a stored user, or when the stored user cannot be parsed, the login screen is
        // opened and this activity finishes without loading any data.
        if (user.isEmpty()) {
            intent = new Intent(this, LoginActivity.class);

            startActivity(intent);
            finish();
            return;
        }
        else {
            try {
                userJson = new JSONObject(user);
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                intent = new Intent(this, LoginActivity.class);

                startActivity(intent);
                finish();
                return;
            }
        }

        orderLayout = findViewById(R.id.orderLayout);
        // The progress dialog is created before loadOrderData, because the tasks and onBackPressed
        // use it.
        progressDialog = new ProgressDialog(this);
        phoneInput = findViewById(R.id.phone);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        voucherLayout = findViewById(R.id.voucherLayout);
        descriptionView = findViewById(R.id.keterangan);
        priceLayout = findViewById(R.id.hargaLayout);
        priceText = findViewById(R.id.harga);
        customerIdView = findViewById(R.id.idplgn);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new OrderActivityClickListener(this));

        // The watcher is attached before data loads, so typing can happen before the vouchers
        // arrive.
        phoneInput.addTextChangedListener(new PhonePrefixWatcher(this));
        loadOrderData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The item at index 0 after inflating and adding gets the refresh icon and
        // ResetOrderMenuListener.
        menu.add("Refresh");

        MenuItem refreshItem = menu.getItem(0);

        refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        refreshItem.setOnMenuItemClickListener(
                new ResetOrderMenuListener(this)
        );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three menu ids opens its own screen. The result always comes from super, for
        // these ids and for any other.
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.action_faq) {
            intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_tos) {
            intent = new Intent(this, TosActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_contact_us) {
            intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] grants) {
        // Code 1 matches the request from onCreate. The contact picker button is shown only when
        // the first result is a grant; an empty result hides it.
        if (code == 1) {
            if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.pilihKontak).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.pilihKontak).setVisibility(View.GONE);
            }
        }
    }
}
