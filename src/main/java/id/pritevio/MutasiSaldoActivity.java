/*
 * Shows the balance history as a paged RecyclerView. onCreate sends the user to login when no
 * usable cached user exists; otherwise it builds HistoryAdapter, whose constructor attaches a
 * scroll listener, and starts HistoryTask for the current page. The task, the adapter and the
 * listeners share the page counter, the hasMore flag and the items list. In that list a null entry
 * stands for a loading row. Each reply for a later page removes the trailing row before appending,
 * then clears the adapter's loading flag so another page can be requested.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import id.pritevio.ui.LoadMoreCallback;
import id.pritevio.data.AppUtil;
import id.pritevio.data.CustomerInfo;
import com.github.kevinsawicki.http.HttpRequest;

public class MutasiSaldoActivity extends android.support.v7.app.AppCompatActivity {
    private RecyclerView recyclerView;
    JSONObject user;
    /**
     * Page number sent with each request, starting at 1; stepped back when a later page fails or
     * comes back empty.
     */
    Integer page = 1;
    /**
     * Rows of the list, where null entries are shown as loading rows by getItemViewType.
     */
    List<CustomerInfo> items = new ArrayList<>();
    HistoryAdapter historyAdapter;
    /**
     * Cleared once a reply's page reaches its page count; for example, page 3 of 3 sets it to
     * false.
     */
    Boolean hasMore = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutasi_saldo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing or unparseable user ends the screen before the list is built, so HistoryTask
        // never runs without a user.
        final String cachedUser = AppUtil.readCachedValue(getApplicationContext(), "user");
        if (!cachedUser.isEmpty()) {
            try {
                user = new JSONObject(cachedUser);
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

        recyclerView = findViewById(R.id.recycleView);
        // The layout manager must be set before HistoryAdapter is built, because its constructor
        // casts and passes it to the scroll listener.
        recyclerView.setLayoutManager(new LinearLayoutManager
                (this));
        historyAdapter = new HistoryAdapter();
        recyclerView.setAdapter(historyAdapter);
        new HistoryTask().execute();
        historyAdapter.setListener(new HistoryLoadMoreListener(this));
    }

    @SuppressLint("StaticFieldLeak")
    class HistoryTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject jsonResult;
            try {
                HttpRequest request = HttpRequest
                        .post(AppUtil.toAbsoluteUrl("/api/main/history-balance"));
                request.form("auth_username", user.getString("username"));
                request.form("auth_token", user.getString("token"));
                request.form("reg_id", AppUtil
                        .readCachedValue(getApplicationContext(), "reg_id"));
                // page is read when the request is built, so the value at the moment the task runs
                // decides which page is fetched.
                request.form("page", page);
                String responseBody = "";
                if (request.ok()) {
                    responseBody = request.body();
                }
                jsonResult = new JSONObject(responseBody);
            } catch (Exception e) {
                return null;
            }

            return jsonResult;
        }
        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            if (jsonResult != null) {
                try {
                    boolean status = jsonResult.getBoolean("success");
                    if (status) {
                        if (jsonResult.getInt("page") >= jsonResult
                                .getInt("pages")) {
                            hasMore = false;
                        }
                        JSONArray datas = jsonResult.getJSONArray("results");
                        // Later pages replace the loading placeholder at the end of the list
                        if (page > 1) {
                            // An empty later page steps the counter back, so the next load asks
                            // for the same page number again; the checks below go by the page of
                            // this reply.
                            if (datas.length() == 0) page--;
                            // Takes out the last entry, treated as the loading row; notifying at
                            // the new size equals the old last index. For example, 21 entries with
                            // the placeholder at index 20 become 20 entries, with position 20
                            // reported as removed.
                            items.remove(items.size() - 1);
                            historyAdapter.notifyItemRemoved(items.size());
                        }
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject data = datas.getJSONObject(i);
                            // CustomerInfo carries the history fields in borrowed slots: id in
                            // token, tanggal in postal code, keterangan in phone, debet in name,
                            // kredit in address and saldo_akhir in city. onBindViewHolder reads
                            // them back through the same getters.
                            CustomerInfo ci = new CustomerInfo();
                            ci.setToken(data.getString("id"));
                            ci.setPostalCode(data.getString("tanggal"));
                            ci.setPhone(data.getString("keterangan"));
                            ci.setName(data.getString("debet"));
                            ci.setAddress(data.getString("kredit"));
                            ci.setCity(data.getString("saldo_akhir"));
                            items.add(ci);
                        }
                        // Later pages refresh the whole list and clear the loading flag, so
                        // scrolling can request the next page.
                        if (jsonResult.getInt("page") > 1) {
                            historyAdapter.notifyDataSetChanged();
                            historyAdapter.resetLoading();
                        }
                        // Only the first page decides between the "no data" toast and making the
                        // list visible; the list starts out hidden.
                        if (jsonResult.getInt("page") == 1) {
                            if (datas.length() == 0) {
                                Toast.makeText(getApplicationContext(), "Tidak ada data", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        String message = jsonResult.getString("message");
                        // Same failure handling as the main screen: a message containing
                        // "verifikasi" opens the verification page; any other failure drops the
                        // user file and returns to login.
                        if (message.contains("verifikasi")) {
                            AppUtil.openWebView(MutasiSaldoActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            startActivity(new Intent(MutasiSaldoActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                } catch (Exception ignored) {
                    // A reply that cannot be read is shown as an error; its loading row, if still
                    // there, goes, and the next scroll asks for the following page.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses),
                            Toast.LENGTH_LONG).show();
                    items.remove(null);
                    historyAdapter.notifyDataSetChanged();
                    historyAdapter.resetLoading();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses),
                        Toast.LENGTH_LONG).show();
                // A later page that got no answer takes its loading row out and steps the page
                // back, so the next scroll asks for it again.
                if (page > 1) {
                    page--;
                    items.remove(items.size() - 1);
                    historyAdapter.notifyItemRemoved(items.size());
                    historyAdapter.resetLoading();
                }
            }

            // Reached after every reply, so the initial progress bar is hidden whether loading
            // succeeded or failed.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }
    /**
     * Two row types, data and loading, are chosen by whether the list entry is null. isLoading is
     * cleared through resetLoading after each later page is handled, and the loading listener is
     * installed by onCreate after the first fetch has started.
     */
    class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_ITEM = 0;
        private final int TYPE_LOADING = 1;
        int previousTotal;
        boolean isLoading;
        int visibleThreshold;
        int currentPage = 1;
        LoadMoreCallback listener;
        /**
         * Reads recyclerView's layout manager, so it needs the layout manager set on the outer
         * activity before construction.
         */
        private HistoryAdapter() {
            final LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new HistoryScrollListener(this, MutasiSaldoActivity.this, linearLayoutManager));
        }
        private void resetLoading() {
            isLoading = false;
        }
        private void setListener(LoadMoreCallback listener) {
            this.listener = listener;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;

            if (viewType == TYPE_ITEM) {
                itemView = LayoutInflater.from
                        (MutasiSaldoActivity.this).inflate(R.layout.list_mutasi_saldo, parent, false);
                return new ItemViewHolder(itemView);
            } else if (viewType == TYPE_LOADING) {
                itemView = LayoutInflater.from
                        (MutasiSaldoActivity.this).inflate(R.layout.progress_bar, parent, false);
                return new LoadingViewHolder(itemView);
            }

            // getItemViewType yields only TYPE_ITEM or TYPE_LOADING, so one of the branches above
            // handles each row.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                CustomerInfo ci = items.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                LinearLayout.LayoutParams itemContainerLayout = (LinearLayout.LayoutParams) itemViewHolder.itemContainer.getLayoutParams();
                // setMargins takes pixels; only the first row gets a top margin, so the gap
                // between rows is a single bottom margin.
                if (position == 0) {
                    itemContainerLayout.setMargins(12, 12, 12, 12);
                } else {
                    itemContainerLayout.setMargins(12, 0, 12, 12);
                }
                itemViewHolder.itemContainer.setLayoutParams(itemContainerLayout);
                itemViewHolder.dateText.setText(ci.getPostalCode());
                itemViewHolder.descriptionText.setText(ci.getPhone());
                String amount = ci.getAddress();
                // A kredit of "0" marks a debit row, which shows the debet amount with a minus
                // sign; any other row shows kredit with a plus. For example, kredit "0" and debet
                // "50000" give "-50000".
                if (amount.equals("0")) {
                    amount = "-" + ci.getName();
                    itemViewHolder.amountText.setText(amount);
                    itemViewHolder.amountText.setTextColor(Color.parseColor("#b94a48"));
                } else {
                    amount = "+" + ci.getAddress();
                    itemViewHolder.amountText.setText(amount);
                    itemViewHolder.amountText.setTextColor(Color.parseColor("#468847"));
                }

                amount = ci.getCity();
                // A closing balance of "0" is shown as a dash rather than "Rp 0".
                if (amount.equals("0")) {
                    itemViewHolder.balanceText.setText("-");
                } else {
                    itemViewHolder.balanceText.setText("Rp " + amount);
                }
            } else if (holder instanceof LoadingViewHolder) {
                ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        private TextView dateText;
        private TextView descriptionText;
        private TextView amountText;
        private TextView balanceText;
        /**
         * Looks up the five views once per inflated row, so binding only sets text, colour and
         * margins.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.tvItem);
            dateText = itemView.findViewById(R.id.tvTanggal);
            descriptionText = itemView.findViewById(R.id.tvKeterangan);
            amountText = itemView.findViewById(R.id.tvJumlah);
            balanceText = itemView.findViewById(R.id.tvSaldoAkhir);
        }
    }
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
