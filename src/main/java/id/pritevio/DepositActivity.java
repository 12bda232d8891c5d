/*
 * Shows the signed-in user's deposit history as a paged list and lets them submit a new deposit
 * through a dialog form. onCreate reads the cached "user" JSON, whose username and token every
 * request here posts, and sends the user to LoginActivity when that value is empty or unreadable.
 * HistoryLoadTask fetches one page at a time into the shared items list, where a null entry is
 * drawn as a loading row, while page and hasMore track paging. Deposit terms come from a cache
 * younger than an hour or from DepositTermsTask, and showDepositDialog builds the form only once
 * depositTerms is set; DepositSubmitTask posts an amount and payment method and acts on the reply.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zeireload.app.R;

import id.pritevio.data.AppUtil;
import id.pritevio.data.VoucherInfo;
import com.github.kevinsawicki.http.HttpRequest;
import id.pritevio.ui.LoadMoreCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * user holds the cached login JSON and is non-null once onCreate gets past its checks;
     * depositTerms holds the results object with min, max, multiple and payments, and must be set
     * before showDepositDialog runs.
     */
    JSONObject user, depositTerms;
    ProgressDialog progressDialog;
    DepositAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * page is the history page last requested, starting at 1; selectedPaymentIndex is the spinner
     * position the form opens on, 0 being the placeholder entry.
     */
    Integer page = 1, selectedPaymentIndex = 0;
    /**
     * depositForm mirrors the launch extra; hasMore becomes false once a reply's page number
     * reaches its page count and is never set back to true in this class.
     */
    Boolean depositForm = false, hasMore = true;
    /**
     * Rows of the history list in display order; a null entry is drawn as a loading row rather
     * than a deposit.
     */
    List<VoucherInfo> items = new ArrayList<>();
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // menerima data intent "depositForm" dari MainActivity.java
        // dan dikonvert ke variabel depositForm
        Intent intent_data = getIntent();
        depositForm = intent_data.getBooleanExtra("depositForm", false);

        progressDialog = new ProgressDialog(this);

        // cek apakah data user lengkap
        String userString = AppUtil.readCachedValue(getApplicationContext(), "user");
        // The cached value is treated as a non-null string: an empty value and JSON that fails to
        // parse both route to LoginActivity, and the return stops onCreate before any view is
        // wired.
        if (!userString.isEmpty()) {
            try {
                // memasukan data json user ke variabel user
                user = new JSONObject(userString);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                startActivity(new Intent(DepositActivity.this, LoginActivity.class));
                finish();
                return;
            }
        } else {
            startActivity(new Intent(DepositActivity.this, LoginActivity.class));
            finish();
            return;
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button gets a DepositFormListener holding this activity, whatever the
        // depositForm extra was.
        fab.setOnClickListener(new DepositFormListener(this));

        // jika variabel depositForm = true, maka tampilkan dialog form deposit
        if (depositForm) {
            // With a fresh cache this opens the dialog right away, before the list below is built;
            // otherwise it starts DepositTermsTask and the dialog follows its reply.
            loadDepositTerms();
        }

        recyclerView = findViewById(R.id.recycleView);
        // The layout manager must be set before the adapter is created, because the DepositAdapter
        // constructor reads it back to build its scroll listener.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DepositAdapter();
        recyclerView.setAdapter(adapter);

        // jalankan tugas HistoryLoadTask
        new HistoryLoadTask().execute();

        // Set on the main thread during onCreate, so it is in place before any HistoryLoadTask
        // result can be delivered there.
        adapter.setLoadMoreListener(new DepositLoadMoreCallback(this));

    }

    /**
     * Adapter over the activity's items list: deposit entries use list_riwayat_deposit and null
     * entries use the progress_bar layout. It carries the loading flag and load-more callback for
     * paging and registers its own scroll listener on recyclerView when built.
     */
    class DepositAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_ITEM = 0;
        private final int TYPE_PROGRESS = 1;
        /**
         * The scroll listener built in the constructor is handed this adapter; loading goes back
         * to false through resetLoading after a later page is merged or a request fails.
         */
        int lastVisibleItem, totalItemCount, visibleThreshold = 1;
        boolean loading;
        LoadMoreCallback loadMoreListener;
        final DepositActivity activity = DepositActivity.this;

        private DepositAdapter() {
            // The cast is unchecked, so recyclerView must already hold a LinearLayoutManager when
            // this runs.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new DepositScrollListener(this, DepositActivity.this, layoutManager));
        }

        private void resetLoading() {
            loading = false;
        }

        private void setLoadMoreListener(LoadMoreCallback loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }


        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type is decided per position, so the same index changes type when a null loading
            // entry is removed or data is appended after it.
            return items.get(position) == null ? TYPE_PROGRESS : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == TYPE_ITEM) {
                View view = LayoutInflater.from(DepositActivity.this).inflate(R.layout.list_riwayat_deposit, viewGroup, false);

                return new DepositViewHolder(view);
            } else if (i == TYPE_PROGRESS) {
                View view = LayoutInflater.from(DepositActivity.this).inflate(R.layout.progress_bar, viewGroup, false);

                return new ProgressViewHolder(view);
            }

            // getItemViewType yields only TYPE_ITEM or TYPE_PROGRESS, so this return is not
            // reached.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof DepositViewHolder) {
                VoucherInfo singleItem = items.get(i);
                DepositViewHolder depositViewHolder = (DepositViewHolder) viewHolder;

                // mengakali tampilan spasi diatas cardview diitem
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) depositViewHolder.itemLayout.getLayoutParams();
                // Margins are raw pixel values: only the first card gets a top margin of 12, so
                // with each card's bottom margin of 12 the gap between cards stays 12 instead of
                // 24.
                if (i == 0) {
                    layoutParams.setMargins(12, 12, 12, 12);
                } else {
                    layoutParams.setMargins(12, 0, 12, 12);
                }
                depositViewHolder.itemLayout.setLayoutParams(layoutParams);

                // VoucherInfo fields carry deposit data here: name holds jumlah, type holds
                // pembayaran, expiry holds tanggal, amount holds status and code holds the id, as
                // filled in HistoryLoadTask.
                depositViewHolder.amountText.setText(singleItem.getName());
                depositViewHolder.paymentText.setText(singleItem.getType());
                depositViewHolder.dateText.setText(singleItem.getExpiry());

                // set teks dan warna status
                String status = singleItem.getAmount();
                depositViewHolder.statusText.setText(status);

                // Status codes other than these four get the layout's default background.
                switch (status) {
                    case "OK":
                        depositViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_success);
                        break;
                    case "WP":
                        depositViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_warning);
                        break;
                    case "CL":
                        depositViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_danger);
                        break;
                    case "IP":
                        depositViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_info);
                        break;
                    default:
                        depositViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_default);
                }

                final String trxID = singleItem.getCode();
                // Each bind makes a new listener carrying this row's id, so a recycled view never
                // keeps the id of the row it showed before.
                depositViewHolder.itemLayout.setOnClickListener(new DepositDetailClickListener(this, trxID));
            } else if (viewHolder instanceof ProgressViewHolder) {
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewHolder;
                progressViewHolder.progressBar.setIndeterminate(true);
            }
        }

    }

    /**
     * Holds the row views of list_riwayat_deposit, looked up once per inflated view and reused on
     * every bind.
     */
    private static class DepositViewHolder extends RecyclerView.ViewHolder {
        private TextView amountText, paymentText, dateText, statusText;
        private RelativeLayout itemLayout;

        private DepositViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.tvItem);
            amountText = v.findViewById(R.id.tvJumlah);
            paymentText = v.findViewById(R.id.tvPembayaran);
            dateText = v.findViewById(R.id.tvTanggal);
            statusText = v.findViewById(R.id.tvStatus);
        }

    }

    /**
     * Holds the spinner of a loading row; binding only sets it to indeterminate.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    // generate form deposit
    @SuppressLint("SetTextI18n")
    private void showDepositDialog() {
        // A missing min, max, multiple or payments field throws, and the catch shows the message
        // as a toast instead of the dialog.
        try {
            // generate view form deposit
            View views = View.inflate(context, R.layout.form_deposit, null);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.deposit));
            builder.setView(views);

            final EditText jumlah = views.findViewById(R.id.jumlah);
            final int min = depositTerms.getInt("min");
            final int max = depositTerms.getInt("max");
            int multiple = depositTerms.getInt("multiple");
            TextView tnc = views.findViewById(R.id.terms);
            // For example min 10000, max 1000000 and multiple 1000 read as Minimal 10000, maksimal
            // 1000000 dan harus kelipatan 1000; in this method multiple appears only in this text.
            tnc.setText("Minimal " + min + ", maksimal " + max + " dan harus kelipatan " + multiple);

            JSONArray payments = depositTerms.getJSONArray("payments");

            List<String> paymentNames = new ArrayList<>();
            // Spinner position 0 is this placeholder, so the payment at spinner position k is
            // payments entry k-1.
            paymentNames.add("-- Metode Pembayaran --");
            for (int i = 0; i < payments.length(); i++) {
                JSONObject pay = payments.getJSONObject(i);
                paymentNames.add(pay.getString("nama"));
            }

            Spinner pembayaran = views.findViewById(R.id.pembayaran);
            ArrayAdapter<String> pays = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, paymentNames);
            pembayaran.setAdapter(pays);
            // The spinner opens on selectedPaymentIndex; with the placeholder at 0, three payments
            // give positions 0 to 3.
            pembayaran.setSelection(selectedPaymentIndex);

            pembayaran.setOnItemSelectedListener(new DepositSpinnerSelectListener(this));

            // Not cancelable, so back or a touch outside does not close the form; only its buttons
            // or code do.
            builder.setCancelable(false);
            // The submit listener receives the amount field with min and max; the spinner choice
            // is not passed here and lives on the activity.
            builder.setPositiveButton(getString(R.string.kirim), new DepositSubmitListener(this, jumlah, min, max));
            builder.setNegativeButton(getString(R.string.batal), new DepositCancelListener(this));

            final android.support.v7.app.AlertDialog alertDialog = builder.create();

            // Attached before show() so that it is called for this showing.
            alertDialog.setOnShowListener(new DepositDialogShowListener(this, alertDialog));

            // tampilkan dialog form deposit
            alertDialog.show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // mengambil riwayat deposit
    @SuppressLint("StaticFieldLeak")
    class HistoryLoadTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // Posts the stored credentials with the current page; a non-OK reply gives an
                // empty body, which is not a JSON object, so parsing throws and null is returned,
                // as with any other failure.
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/history-deposit"));
                request.form("auth_username", user.getString("username"));
                request.form("auth_token", user.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("page", page);

                final String response = request.ok() ? request.body() : "";

                return new JSONObject(response);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json_object) {
            // json_object berisi array hasil query
            if (json_object != null) {
                try {
                    if (json_object.getBoolean("success")) {
                        // pageNumber is the page the server answered for and pages its total; for
                        // example page 3 of 3 sets hasMore to false.
                        int pageNumber = json_object.getInt("page");
                        int pages = json_object.getInt("pages");

                        if (pageNumber >= pages) {
                            hasMore = false;
                        }

                        JSONArray results = json_object.getJSONArray("results");

                        // page above 1 marks a follow-up load, whose last entry in items is
                        // dropped before the new rows are appended.
                        if (page > 1) {
                            if (results.length() == 0) {
                                // An empty later page steps the counter back, so it stays on the
                                // last page that returned rows; the checks below go by the page of
                                // this reply.
                                page--;
                            }

                            // After the removal the size equals the old index of the dropped
                            // entry: 21 entries become 20 and position 20 is reported removed.
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());
                        }

                        // Each result becomes one VoucherInfo appended in server order; a result
                        // missing any of the five fields throws into the catch, and rows already
                        // appended stay.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject singleObject = results.getJSONObject(i);
                            VoucherInfo singleItem = new VoucherInfo();
                            singleItem.setCode(singleObject.getString("id"));
                            singleItem.setName(singleObject.getString("jumlah"));
                            singleItem.setType(singleObject.getString("pembayaran"));
                            singleItem.setExpiry(singleObject.getString("tanggal"));
                            singleItem.setAmount(singleObject.getString("status"));

                            items.add(singleItem);
                        }

                        // Only pages after the first refresh the whole adapter and clear its
                        // loading flag here.
                        if (pageNumber > 1) {
                            adapter.notifyDataSetChanged();
                            adapter.resetLoading();
                        }

                        // jangan tampilkan recycleview jika tidak ada data
                        if (pageNumber == 1) {
                            if (results.length() == 0) {
                                Toast.makeText(getApplicationContext(), "Tidak ada data", Toast.LENGTH_LONG).show();
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // success false is handled as an account problem: a message containing
                        // verifikasi opens the verification page, anything else deletes user.txt
                        // and sends the user to LoginActivity.
                        String message = json_object.getString("message");
                        if (message.contains("verifikasi")) {
                            AppUtil.openWebView(DepositActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            startActivity(new Intent(DepositActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                } catch (Exception ignored) {
                    // A reply that cannot be read is shown as an error; its loading row, if still
                    // there, goes, and the next scroll asks for the following page.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                    // remove(null) is List.remove(Object): it drops only the first null entry and
                    // changes nothing when there is none.
                    items.remove(null);
                    adapter.notifyDataSetChanged();
                    adapter.resetLoading();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                // A later page that got no answer takes its loading row out and steps the page
                // back, so the next scroll asks for it again.
                if (page > 1) {
                    page--;
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                    adapter.resetLoading();
                }
            }

            // Runs on every outcome, so the progressBar view is hidden whether the page loaded,
            // failed or came back empty.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }


    // mengambil metode pembayaraan deposit
    @SuppressLint("StaticFieldLeak")
    private class DepositTermsTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // Same credential form as the history request but without a page; failures again
                // end as null.
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/get-deposit-terms"));

                // ---------------------------- AUTH CREDENTIALS -----------------------
                request.form("auth_username", user.getString("username"));
                request.form("auth_token", user.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));

                final String response = request.ok() ? request.body() : "";

                return new JSONObject(response);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // A modal spinner that back and outside touches cannot dismiss covers the screen until
            // onPostExecute dismisses it.
            progressDialog.setMessage(getString(R.string.dialog_proses));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JSONObject json_object) {
            // Dismissed first, so the spinner goes away on every outcome, including a null reply.
            progressDialog.dismiss();

            if (json_object != null) {
                try {
                    if (json_object.getBoolean("success")) {
                        depositTerms = json_object.getJSONObject("results");

                        // The cache entry keeps the terms under data and the save time in seconds
                        // under saved; loadDepositTerms reads both keys back.
                        JSONObject depositData = new JSONObject();
                        depositData.put("data", depositTerms);

                        long deposit_saved_at = System.currentTimeMillis() / 1000;
                        depositData.put("saved", deposit_saved_at);

                        AppUtil.writeCachedValue(getApplicationContext(), "deposit_payments", depositData.toString());

                        // The dialog opens only after depositTerms is assigned, since
                        // showDepositDialog reads it.
                        showDepositDialog();
                    } else {
                        String message = json_object.getString("message");
                        if (message.contains("verifikasi")) {
                            AppUtil.openWebView(DepositActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            startActivity(new Intent(DepositActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses cached terms while they are under an hour old, else fetches them. Example: saved 1000
     * and now 4601 gives 1000 < 1001, so deposit_payments.txt is deleted and DepositTermsTask
     * runs; now 4600 keeps the cache and opens the dialog straight away.
     */
    final void loadDepositTerms() {
        String depositPayments = AppUtil.readCachedValue(getApplicationContext(), "deposit_payments");
        if (depositPayments.isEmpty()) {
            new DepositTermsTask().execute();
        } else {
            try {
                JSONObject depositData = new JSONObject(depositPayments);
                int now = (int) (System.currentTimeMillis() / 1000);
                // saved was put as a long; getString returns its text, which Integer.parseInt
                // reads, and any parse error ends in the toast below without a fetch.
                if (Integer.parseInt(depositData.getString("saved")) < (now - 3600)) {
                    getApplicationContext().deleteFile("deposit_payments.txt");
                    new DepositTermsTask().execute();
                } else {
                    depositTerms = depositData.getJSONObject("data");

                    showDepositDialog();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Submits one deposit with the given amount and payment method, then acts on the reply's
     * status and success flags.
     */
    @SuppressLint("StaticFieldLeak")
    class DepositSubmitTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Set once by the constructor and posted as jumlah and pembayaran.
         */
        String paymentMethod;
        int amount;

        DepositSubmitTask(int amount, String paymentMethod) {
            this.amount = amount;
            this.paymentMethod = paymentMethod;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/deposit"));
                request.form("auth_username", user.getString("username"));
                request.form("auth_token", user.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));

                request.form("jumlah", amount);
                request.form("pembayaran", paymentMethod);

                final String response = request.ok() ? request.body() : "";

                return new JSONObject(response);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Same blocking spinner as DepositTermsTask, shown while the deposit is posted.
            progressDialog.setMessage(getString(R.string.dialog_proses));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JSONObject json_object) {
            progressDialog.dismiss();

            if (json_object != null) {
                try {
                    // status decides the outcome: true means the deposit was created, while with
                    // status false the success flag tells a server rejection, whose message is
                    // shown, from an account problem.
                    if (json_object.getBoolean("status")) {
                        try {
                            // The relaunch keeps the other extras but clears depositForm, so
                            // the form is not opened again.
                            finish();
                            startActivity(getIntent().putExtra("depositForm", false));
                            Toast.makeText(getApplicationContext(), "Deposit berhasil ditambahkan", Toast.LENGTH_SHORT).show();

                            // Needs an id inside results; if it is missing the catch shows the
                            // error, after the relaunch and the success toast have already
                            // happened.
                            JSONObject depositDataResult = json_object.getJSONObject("results");

                            // buka halaman detail deposit
                            AppUtil.openWebView(DepositActivity.this, AppUtil.toAbsoluteUrl("akun/deposit/view/" + depositDataResult.getInt("id")));
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // jika "success" == true tapi "status" == false, tampilkan pesan dari server
                        if (json_object.getBoolean("success")) {
                            Toast.makeText(getApplicationContext(), json_object.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            // arahkan ke halaman verifikasi jika akun belum diverifikasi
                            String message = json_object.getString("message");
                            if (message.contains("verifikasi")) {
                                AppUtil.openWebView(DepositActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                                getApplicationContext().deleteFile("user.txt");
                                startActivity(new Intent(DepositActivity.this, LoginActivity.class));
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
            }
        }
    }

}
