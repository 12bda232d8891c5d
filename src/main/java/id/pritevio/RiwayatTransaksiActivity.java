/*
 * Shows the user's transaction history as a paged list that can be searched. onCreate parses the
 * cached "user" JSON, builds the RecyclerView and its adapter, wires the search listeners and
 * starts TransactionsLoadTask. The task posts the credentials, searchQuery and page, turns each
 * result into a ProductDetail and appends it to transactions. The fields page, hasNextPage and
 * searchQuery, and a null entry at the end of transactions that is drawn as a loading row, are
 * state shared between the task, the adapter and the listener classes that get this activity.
 * onPostExecute updates that state on the main thread, steps page back when a later page fails or
 * comes back empty, and marks loading done so the next page can be asked for.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeireload.app.R;

import com.github.kevinsawicki.http.HttpRequest;
import id.pritevio.ui.LoadMoreCallback;
import id.pritevio.data.AppUtil;
import id.pritevio.data.ProductDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiwayatTransaksiActivity extends AppCompatActivity {

    /**
     * Must have its LinearLayoutManager before TransactionAdapter is built, because the adapter's
     * constructor reads it.
     */
    RecyclerView recyclerView;
    RiwayatTransaksiActivity.TransactionAdapter transactionAdapter;
    /**
     * The adapter reads this list directly; a null entry stands for the loading row and gets the
     * progress view type.
     */
    List<ProductDetail> transactions = new ArrayList<>();
    SearchView searchView;
    JSONObject user;
    /**
     * Sent as the "search" form field, and replaced by the server's echoed value when a first page
     * arrives while the search view is shown.
     */
    String searchQuery = "";
    /**
     * The page number sent with the next request; the reply handler steps it back when a later
     * page is empty or fails.
     */
    Integer page = 1;
    /**
     * The load task in this file only ever sets this to false, once the reply's page reaches its
     * page count.
     */
    Boolean hasNextPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riwayat_transaksi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String userString = AppUtil.readCachedValue(getApplicationContext(),"user");

        if (!userString.isEmpty()){
            try {
                user = new JSONObject(userString);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                startActivity(new Intent(RiwayatTransaksiActivity.this, LoginActivity.class));
                finish();
                return;
            }
        }else {
            startActivity(new Intent(RiwayatTransaksiActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // The layout manager is set before the adapter is made, and the adapter's constructor
        // casts it to LinearLayoutManager to register the scroll listener.
        recyclerView =  findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        transactionAdapter = new RiwayatTransaksiActivity.TransactionAdapter();
        recyclerView.setAdapter(transactionAdapter);

        searchView = findViewById(R.id.search);
        searchView.setOnQueryTextListener(new RiwayatSearchSubmitListener(this));
        searchView.setOnCloseListener(new RiwayatSearchCloseListener(this));

        // onPostExecute runs on the main thread after onCreate returns, so the load-more callback
        // set below is already in place when the first page arrives.
        new RiwayatTransaksiActivity.TransactionsLoadTask().execute();

        transactionAdapter.setLoadMoreListener(new RiwayatLoadMoreCallback(this));

    }

    /**
     * Holds the views of one list_riwayat_transaksi row so binding doesn't look them up again.
     */
    private static class TransactionViewHolder extends RecyclerView.ViewHolder {
        private TextView nominalText,phoneText, priceText, statusText, dateText;
        private RelativeLayout container;

        private TransactionViewHolder(View view){
            super(view);
            container = view.findViewById(R.id.tvItem);
            nominalText = view.findViewById(R.id.tvNominal);
            phoneText = view.findViewById(R.id.tvPhone);
            priceText = view.findViewById(R.id.tvHarga);
            dateText = view.findViewById(R.id.tvTanggal);
            statusText = view.findViewById(R.id.tvStatus);
        }
    }

    /**
     * Holds the spinner of the loading row shown for a null entry in transactions.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Draws each non-null entry of transactions as a transaction row and each null entry as a
     * loading row.
     */
    class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM=0;
        private final int VIEW_TYPE_PROGRESS=1;

        LoadMoreCallback loadMoreListener;
        /**
         * Cleared by markLoadingDone after a later page has been added or has failed.
         */
        boolean loading;
        int visibleThreshold = 1;
        int lastVisibleItem, totalItemCount;
        final RiwayatTransaksiActivity activity = RiwayatTransaksiActivity.this;

        private TransactionAdapter(){
            // The cast fails unless the manager set in onCreate is a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RiwayatScrollListener(this,RiwayatTransaksiActivity.this, layoutManager));
        }

        final void markLoadingDone() {
            loading = false;
        }

        private void setLoadMoreListener(LoadMoreCallback loadMoreCallback) {
            loadMoreListener = loadMoreCallback;
        }

        @Override
        public int getItemCount() {
            return (transactions == null) ? 0 : transactions.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every null entry is drawn as the loading row; onCreateViewHolder only handles these
            // two types.
            return (transactions.get(position) == null) ? VIEW_TYPE_PROGRESS : VIEW_TYPE_ITEM;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof RiwayatTransaksiActivity.TransactionViewHolder) {
                ProductDetail data = transactions.get(position);
                RiwayatTransaksiActivity.TransactionViewHolder transactionViewHolder = (RiwayatTransaksiActivity.TransactionViewHolder) holder;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) transactionViewHolder.container.getLayoutParams();
                // Only the first row gets a top margin, so each gap between rows is the 12 bottom
                // margin of the row above.
                if (position == 0){
                    params.setMargins(12, 12, 12, 12); //left, top, right, bottom
                }else {
                    params.setMargins(12, 0, 12, 12);
                }
                transactionViewHolder.container.setLayoutParams(params);
                // ProductDetail fields carry transaction data under other names: description holds
                // the provider name and title the voucher nominal.
                transactionViewHolder.nominalText.setText(data.getDescription()+" - "+data.getTitle());

                // weight holds id_plgn; when it is empty the row shows stock, which holds the
                // phone number, instead.
                String customerNumber = data.getWeight();
                if (customerNumber.isEmpty()){
                    transactionViewHolder.phoneText.setText(data.getStock());
                }else {
                    transactionViewHolder.phoneText.setText(customerNumber);
                }
                // sku holds harga, category holds tanggal and image holds the status code.
                transactionViewHolder.priceText.setText(data.getSku());
                transactionViewHolder.dateText.setText(data.getCategory());
                String statusText = data.getImage();
                transactionViewHolder.statusText.setText(statusText);
                // Status codes not listed here get the layout's default background.
                switch (statusText) {
                    case "SUKSES":
                    case "OK":
                        transactionViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_success);
                        break;
                    case "IP":
                        transactionViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_info);
                        break;
                    case "PROSES":
                        transactionViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_info);
                        break;
                    case "TERTUNDA":
                        transactionViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_warning);
                        break;
                    case "WP":
                        transactionViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_warning);
                        break;
                    case "CL":
                    case "BATAL":
                    case "GAGAL":
                        transactionViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_danger);
                        break;
                    default:
                        transactionViewHolder.statusText.setBackgroundResource(R.drawable.bg_status_default);
                }

                // slug holds the transaction id, which the click listener gets for this row.
                final String trxId = data.getSlug();
                transactionViewHolder.container.setOnClickListener(new RiwayatDetailClickListener(this, trxId));
            }
            else if (holder instanceof RiwayatTransaksiActivity.ProgressViewHolder) {
                ((RiwayatTransaksiActivity.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder rVHolder;
            // Any view type other than the two above would produce a null holder, but
            // getItemViewType only returns those two.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(RiwayatTransaksiActivity.this).inflate(R.layout.list_riwayat_transaksi, parent, false);
                rVHolder = new RiwayatTransaksiActivity.TransactionViewHolder(view);
            }
            else if (viewType == VIEW_TYPE_PROGRESS) {
                View view = LayoutInflater.from(RiwayatTransaksiActivity.this).inflate(R.layout.progress_bar, parent, false);
                rVHolder = new RiwayatTransaksiActivity.ProgressViewHolder(view);
            }
            else{
                rVHolder = null;
            }
            return rVHolder;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class TransactionsLoadTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject requestResult = null;
            try {
                HttpRequest httpRequest = HttpRequest
                        .post(AppUtil.toAbsoluteUrl("/api/main/transactions"));
                // "username" and "token" come from the user parsed in onCreate; if either is
                // missing, the request is not sent and null is returned.
                httpRequest.form("auth_username",user.getString("username"));
                httpRequest.form("auth_token",user.getString("token"));
                httpRequest.form("reg_id",AppUtil.readCachedValue(getApplicationContext(),"reg_id"));
                httpRequest.form("search",searchQuery);
                // page is read when the task runs, so it must already hold the page being asked
                // for.
                httpRequest.form("page",page);
                String httpRequestResult = "";
                // A non-OK status leaves the body empty, the JSON parse rejects it, and null goes
                // to onPostExecute.
                if (httpRequest.ok()) {
                    httpRequestResult = httpRequest.body();
                }
                requestResult = new JSONObject(httpRequestResult);
            } catch (Exception ignored) {}
            return requestResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("success")){
                        Integer currentPage = jsonObject.getInt("page"),
                                totalPage = jsonObject.getInt("pages");
                        // For example, page 3 of 3 stops further paging, and a reply with 0 pages
                        // does the same.
                        if (currentPage >= totalPage) {
                            hasNextPage = false;
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        int transactionCount = jsonArray.length();
                        ProductDetail transactionData;
                        JSONObject jsonTransaction;

                        // For pages after the first, the last element is expected to be the null
                        // loading row, and it is removed before new rows are added. With 20 rows
                        // plus the loading row, index 20 is removed and removal at 20 is notified.
                        // An empty page rolls page back by one, so the checks below go by the
                        // page of this reply.
                        if (page > 1) {
                            if (transactionCount == 0){
                                page--;
                            }
                            transactions.remove(transactions.size() - 1);
                            transactionAdapter.notifyItemRemoved(transactions.size());
                        }

                        // Each result needs voucher, provider, produk and status objects and the
                        // listed strings; a missing one throws to the catch below, and rows added
                        // before it stay in the list.
                        for (int i = 0; i < transactionCount; i++) {
                            jsonTransaction = jsonArray.getJSONObject(i);

                            transactionData = new ProductDetail();
                            transactionData.setSlug(jsonTransaction.getString("id"));

                            JSONObject voucherInfo = jsonTransaction.getJSONObject("voucher");
                            transactionData.setTitle(voucherInfo.getString("nominal"));

                            JSONObject providerInfo = jsonTransaction.getJSONObject("provider");
                            transactionData.setDescription(providerInfo.getString("nama"));

                            JSONObject productInfo = jsonTransaction.getJSONObject("produk");
                            // price holds the product name, which the adapter does not show.
                            transactionData.setPrice(productInfo.getString("nama"));

                            transactionData.setWeight(jsonTransaction.getString("id_plgn"));
                            transactionData.setStock(jsonTransaction.getString("phone"));
                            transactionData.setSku(jsonTransaction.getString("harga"));
                            transactionData.setCategory(jsonTransaction.getString("tanggal"));

                            JSONObject statusInfo = jsonTransaction.getJSONObject("status");
                            transactionData.setImage(statusInfo.getString("code"));

                            transactions.add(transactionData);
                        }
                        // Later pages redraw the whole list and release the loading flag;
                        // first-page rows appear when recyclerView is made visible below, and the
                        // flag is not touched for them.
                        if (currentPage > 1) {
                            transactionAdapter.notifyDataSetChanged();
                            transactionAdapter.markLoadingDone();
                        }

                        if (currentPage == 1) {
                            if (searchView.isShown()){
                                // The server's echoed search replaces the local query and the
                                // box's text; passing false keeps setQuery from submitting it
                                // again.
                                if (!jsonObject.getString("search").equals(searchQuery)) {
                                    searchQuery = jsonObject.getString("search");
                                    searchView.setQuery(jsonObject.getString("search"), false);
                                }
                            }
                            // An empty first page shows a toast and does not make recyclerView
                            // visible.
                            if (transactionCount == 0){
                                Toast.makeText(getApplicationContext(), "Tidak ada data", Toast.LENGTH_LONG).show();
                            }else{
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        String message = jsonObject.getString("message");
                        // A message containing "verifikasi" opens the verification page and leaves
                        // this screen open; any other failure deletes user.txt and sends the user
                        // to login.
                        if (message.contains("verifikasi")){
                            AppUtil.openWebView(RiwayatTransaksiActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        }else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            startActivity(new Intent(RiwayatTransaksiActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // A reply that cannot be read is shown as an error; its loading row, if still
                    // there, goes, and the next scroll asks for the following page.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                    // remove(null) takes out only the first null entry, and does nothing when
                    // there is none.
                    transactions.remove(null);
                    transactionAdapter.notifyDataSetChanged();
                    transactionAdapter.markLoadingDone();
                }
            } else {
                // Null means the request failed or the body was not JSON.
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                // A later page that got no answer takes its loading row out and steps the page
                // back, so the next scroll asks for it again.
                if (page > 1) {
                    // For example, a failed request for page 4 sets page back to 3 and removes the
                    // loading row at the last index.
                    page--;
                    transactions.remove(transactions.size() - 1);
                    transactionAdapter.notifyItemRemoved(transactions.size());
                    transactionAdapter.markLoadingDone();
                }
            }
            // The progress bar is hidden here after every reply.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

}
