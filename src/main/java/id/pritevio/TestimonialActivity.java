/*
 * Lists testimonials a page at a time and lets the signed-in user post one. onCreate reads the
 * cached user, builds the list and starts LoadTestimonialsTask for page 1; the adapter's
 * constructor hooks an InfiniteScrollListener, and onCreate gives the adapter a
 * TestimonialLoadMoreCallback. The activity's page, items and hasMore fields and the adapter's
 * loading flag are the state these pieces share. For a later page, the task expects the list to
 * end in a null loading row and takes it out, and a missing reply or an empty later page moves
 * page back. SendTestimonialTask posts a message with the user's credentials and restarts the
 * screen on success.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import id.pritevio.data.AppUtil;
import id.pritevio.ui.LoadMoreCallback;

/**
 * Paged testimonials, with a button to send one. The items list may end with a null entry, which
 * the adapter draws as a loading row.
 */
public class TestimonialActivity extends AppCompatActivity {

    final Context context = this;
    RecyclerView recyclerView;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog progressDialog;
    TestimonialAdapter adapter;
    List<JSONObject> items = new ArrayList<>();
    JSONObject user;
    /**
     * The page to ask for next. It starts at 1 and is moved back by LoadTestimonialsTask when a
     * later page brings nothing.
     */
    Integer page = 1;
    /**
     * Cleared once a reply's page number reaches its page count, for example page 4 of 4.
     */
    Boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonial);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A missing or unreadable user sends the screen to login. finish() does not end onCreate,
        // so the list is still built and page 1 is still requested.
        String userString = AppUtil.readCachedValue(getApplicationContext(), "user");
        if (!userString.isEmpty()) {
            try {
                user = new JSONObject(userString);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressDialog = new ProgressDialog(this);
        recyclerView = findViewById(R.id.recycleView);
        // The layout manager must be set before the adapter is made, because TestimonialAdapter's
        // constructor casts the list's layout manager to LinearLayoutManager to hook the scroll
        // listener.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TestimonialAdapter();
        recyclerView.setAdapter(adapter);

        // The reply's onPostExecute runs on this same UI thread, so it cannot run before onCreate
        // has finished setting the callback below.
        new LoadTestimonialsTask().execute();

        adapter.setLoadMoreListener(new TestimonialLoadMoreCallback(this));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new TestimonialButtonListener(this));
    }

    private static class TestimonialViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, dateText, phoneText, messageText;

        private TestimonialViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvNama);
            dateText = view.findViewById(R.id.tvTanggal);
            phoneText = view.findViewById(R.id.tvPhone);
            messageText = view.findViewById(R.id.tvPesan);
        }
    }

    /**
     * The row used for a null entry; it holds the bar shown while the next page loads.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Chooses between two row kinds by whether the entry is null. It also carries the loading flag
     * that LoadTestimonialsTask clears and the load-more callback set from onCreate.
     */
    class TestimonialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_PROGRESS = 1;

        LoadMoreCallback loadMoreListener;
        /**
         * Cleared through markLoadingDone once a later page has been handled or has failed.
         */
        boolean loading;
        int visibleThreshold = 1;
        int lastVisibleItem, totalItemCount;

        private TestimonialAdapter() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Registered once per adapter; the listener receives this adapter, the activity and
            // the list's layout manager.
            recyclerView.addOnScrollListener(new InfiniteScrollListener(this, TestimonialActivity.this, layoutManager));
        }

        final void markLoadingDone() {
            loading = false;
        }

        private void setLoadMoreListener(LoadMoreCallback loadMoreCallback) {
            loadMoreListener = loadMoreCallback;
        }

        @Override
        public int getItemCount() {
            // Null loading rows count as rows too.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: ten testimonials plus a trailing null give type 0 at positions 0 to 9 and
            // type 1 at position 10.
            return (items.get(position) == null) ? VIEW_TYPE_PROGRESS : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders are told apart by class, so the loading row only gets its bar set
            // indeterminate. optString fills a missing key with an empty string instead of
            // throwing.
            if (holder instanceof TestimonialViewHolder) {
                JSONObject data = items.get(position);
                TestimonialViewHolder testimonialViewHolder = (TestimonialViewHolder) holder;
                testimonialViewHolder.nameText.setText(data.optString("nama"));
                testimonialViewHolder.dateText.setText(data.optString("tanggal"));
                testimonialViewHolder.phoneText.setText(data.optString("phone"));
                testimonialViewHolder.messageText.setText(data.optString("pesan"));
            } else if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than VIEW_TYPE_ITEM gets the loading-row layout.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(TestimonialActivity.this).inflate(R.layout.list_testimonial, parent, false);
                return new TestimonialViewHolder(view);
            }
            View view = LayoutInflater.from(TestimonialActivity.this).inflate(R.layout.progress_bar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadTestimonialsTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/testimonials"));
                request.form("page", page);
                // A non-OK status gives an empty body, which JSONObject rejects, so every failure,
                // network or parse, reaches onPostExecute as null.
                return new JSONObject(request.ok() ? request.body() : "");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("success")) {
                        // Example: a reply for page 3 with 3 pages clears hasMore.
                        if (jsonObject.getInt("page") >= jsonObject.getInt("pages")) {
                            hasMore = false;
                        }

                        JSONArray results = jsonObject.getJSONArray("results");

                        // A later page replaces the null loading row at the end; an empty one
                        // steps the page back, so the checks below go by the page of this reply.
                        if (page > 1) {
                            if (results.length() == 0) {
                                page--;
                            }
                            // After the removal, items.size() is the removed row's old index; for
                            // example, 11 entries with the null at index 10 leave a size of 10,
                            // and position 10 is notified.
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());
                        }

                        for (int i = 0; i < results.length(); i++) {
                            items.add(results.getJSONObject(i));
                        }

                        // A later page refreshes the whole list and then lets the next scroll load
                        // again.
                        if (jsonObject.getInt("page") > 1) {
                            adapter.notifyDataSetChanged();
                            adapter.markLoadingDone();
                        }

                        // On page 1, an empty result only gets a toast; a page with rows makes the
                        // list visible.
                        if (jsonObject.getInt("page") == 1) {
                            if (results.length() == 0) {
                                Toast.makeText(getApplicationContext(), "Tidak ada data", Toast.LENGTH_LONG).show();
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A reply with success false shows the server's own message.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                    // A reply that cannot be read is shown as an error; its loading row, if still
                    // there, goes, and the next scroll asks for the following page.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                    // remove(null) drops only the first null entry in the list.
                    items.remove(null);
                    adapter.notifyDataSetChanged();
                    adapter.markLoadingDone();
                }
            } else {
                // For page 1, only the toast is shown and the loading flag is left as it is.
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                // A later page that got no answer takes its loading row out and steps the page
                // back, so the next scroll asks for it again.
                if (page > 1) {
                    page--;
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                    adapter.markLoadingDone();
                }
            }
            // Hides the activity's progress bar after every outcome, errors included.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SendTestimonialTask extends AsyncTask<Void, Void, JSONObject> {
        private final String message;

        SendTestimonialTask(String pesan) {
            message = pesan;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.dialog_proses));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/send-testimonial"));
                // A null user, or one without these keys, throws here and yields null, just as a
                // failed request does.
                request.form("auth_username", user.getString("username"));
                request.form("auth_token", user.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("pesan", message);
                return new JSONObject(request.ok() ? request.body() : "");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The dialog is dismissed first, so it closes on success, on failure and on a null
            // reply alike.
            progressDialog.dismiss();
            try {
                // A null reply throws on getBoolean and falls through to the generic snackbar.
                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    // Relaunching reloads the list from its first page, the new testimonial on top.
                    finish();
                    startActivity(getIntent());
                } else {
                    // On failure the screen stays as it is and shows a snackbar over the
                    // coordinator layout, leaving the list unchanged.
                    Snackbar.make(coordinatorLayout, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Snackbar.make(coordinatorLayout, getString(R.string.error_proses), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
