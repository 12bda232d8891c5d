/*
 * Shows the signed-in user's notifications in a paged list filtered by read status, and loads each
 * page from the server when the user scrolls to the end. onCreate checks for a cached user, builds
 * the adapter, starts the first LoadNotificationsTask and hooks the adapter's load-more callback,
 * which raises page and starts the next task. Before each later page, the adapter's scroll
 * listener appends a null row as a loading marker, and the task removes it when the reply arrives
 * and appends the new rows. The fields page and hasMore and the notifications list tie these steps
 * together. Choosing a filter from the menu restarts the activity with a new status extra.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeireload.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import id.pritevio.data.AppUtil;
import id.pritevio.data.BannerItem;
import com.github.kevinsawicki.http.HttpRequest;
import id.pritevio.ui.LoadMoreCallback;

public class NotificationActivity extends android.support.v7.app.AppCompatActivity {


    /**
     * Filter sent to the server: 0 for unread, 1 for read and 2 for all, as the menu actions set
     * it. It is also the index of the menu item that onCreateOptionsMenu disables.
     */
    Integer status = 2;
    /**
     * 1-based page requested by the next LoadNotificationsTask. The load-more callback raises it,
     * and it is stepped back when a later page fails or comes back empty.
     */
    Integer page = 1;
    /**
     * Cleared once a reply's page reaches its page count. After that the scroll listener stops
     * adding loading rows and stops calling load-more.
     */
    Boolean hasMore = true;
    /**
     * Rows that back the adapter. A null entry is the loading row shown while a later page is
     * fetched.
     */
    List<BannerItem> notifications = new ArrayList<>();
    /**
     * Cached user parsed in onCreate. Its username and token go with every request, so it must be
     * set before any task runs.
     */
    JSONObject userJson;
    NotificationAdapter adapter;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // PLEASE LOGIN
        String userJsonRaw = AppUtil.readCachedValue(getApplicationContext(), "user");
        // Without a readable cached user, the activity hands over to LoginActivity and returns
        // early, so no task ever runs with a null userJson.
        if (!userJsonRaw.isEmpty()){
            try {
                userJson = new JSONObject(userJsonRaw);
            }catch (Exception ex){
                Toast.makeText(this.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
        }else{
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // A missing extra falls back to 2, which lists all notifications.
        status = getIntent().getIntExtra("status", 2);

        recyclerView = findViewById(R.id.recycleView);
        // The layout manager must be set before the adapter is built, because the adapter's
        // constructor reads it for the scroll listener.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter();
        recyclerView.setAdapter(adapter);

        // LOAD
        new LoadNotificationsTask().execute();

        //the listener
        adapter.setListener(new LoadMoreCallback() {
            @Override
            public void onLoadMore() {

                // Each load-more asks for the next page. The scroll listener has already added the
                // loading row, and the reply removes it.
                page += 1;
                new LoadNotificationsTask().execute();
            }
        });
    }

    /**
     * Disables the item whose index equals status. This relies on the menu items being ordered
     * unread, read and all, matching 0, 1 and 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification, menu);

        // disable select
        menu.getItem(status).setEnabled(false);
        return true;
    }

    /**
     * Each filter action finishes this activity and starts a copy of its own intent with a new
     * status extra, so the list reloads from page 1 under the new filter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        Intent intent;
        if (id == R.id.action_unread) {
           finish();
           intent = new Intent(getIntent());
           intent.putExtra("status", 0);
           startActivity(intent);
            return true;
        }

        if (id == R.id.action_readed) {
            finish();
            intent = new Intent(getIntent());
            intent.putExtra("status", 1);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_all) {
            finish();
            intent = new Intent(getIntent());
            intent.putExtra("status", 2);
            startActivity(intent);
            return true;
        }


        // any other item (e.g. home) goes back
        super.onBackPressed();
        return true;
    }

    /**
     * Adapter over notifications with two row types: a null entry renders the progress row and any
     * other entry a notification row. The loading flag keeps the scroll listener to one request at
     * a time. The listener sets it when the end is reached, and the task clears it through
     * stopLoading.
     */
    class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private final int typeItem = 0;
        private final int typeLoading = 1;

        int visibleThreshold;
        int previousTotal;
        boolean loading;
        int currentPage = 1;

        LoadMoreCallback listener;
        final NotificationActivity activity = NotificationActivity.this;
        private void setListener(LoadMoreCallback listener){
            this.listener = listener;
        }

        private NotificationAdapter() {

            // This cast assumes recyclerView already has a LinearLayoutManager, which onCreate
            // sets before it builds the adapter.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Fires when the last adapter row is visible and no request is pending.
                    // loading is set even when hasMore is false, and nothing clears it then, so
                    // the listener stays quiet once every page has arrived.
                    if (!loading && lastVisibleItem == recyclerView.getAdapter().getItemCount()-1) {
                        loading = true;
                        if (hasMore) {
                            // The null row is the loading marker that getItemViewType maps to the
                            // progress layout. The task later removes it from the end of the list.
                            notifications.add(null);
                            notifyItemInserted(notifications.size() - 1);
                            listener.onLoadMore();
                        }

                    }
                }
            });
        }

        private void stopLoading(){
            loading = false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View itemView;
            LayoutInflater inflater = LayoutInflater.from(NotificationActivity.this);
            // viewType comes from getItemViewType, so only these two values reach here.
            if (viewType == typeItem) {
                itemView = inflater.inflate(R.layout.list_notifikasi, parent, false);
                viewHolder = new NotificationViewHolder(itemView);
            } else
            if (viewType == typeLoading) {
                itemView = inflater.inflate(R.layout.progress_bar, parent, false);
                viewHolder = new ProgressViewHolder(itemView);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NotificationViewHolder){
                // The BannerItem fields carry notification data: subtitle holds the title,
                // thumbnail the message, note the date text and isActive the read flag.
                final BannerItem item = notifications.get(position);
                final NotificationViewHolder h = (NotificationViewHolder) holder;
                h.titleView.setText(item.getSubtitle());
                h.messageView.setText(item.getThumbnail());

                String dateText = item.getNote();
                // The note is split at spaces, and when its first part matches today's date
                // formatted as dd/MM/yyyy only the second part is shown. So a note made of a date
                // and a time shows just the time on today's rows and the whole note on older ones.
                Calendar c = Calendar.getInstance();
                String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
                String[] dateParts = item.getNote().split(" ");
                if (today.equals(dateParts[0])){
                    dateText = dateParts[1];
                }


                Boolean isReaded = item.getIsActive();
                // Unread rows get the success colour and a bold date. Read rows get a grey,
                // normal-weight date.
                if (!isReaded) {

                    h.dateView.setTextColor(ContextCompat.getColor(NotificationActivity.this.getApplicationContext(), R.color.success));
                    h.dateView.setTypeface(null, Typeface.BOLD);
                }
                else {
                    h.dateView.setTextColor(Color.parseColor("#999999"));
                    h.dateView.setTypeface(null, Typeface.NORMAL);
                }

                h.dateView.setText(dateText);

                // The click listener receives the adapter, the item, its read flag and this
                // holder.
                h.itemLayout.setOnClickListener(new NotificationClickListener(this, item, isReaded, h));
            }
            else if (holder instanceof ProgressViewHolder){
                ProgressViewHolder h = (ProgressViewHolder) holder;
                h.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            return notifications == null ? 0 : notifications.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries are exactly the loading rows the scroll listener inserts.
            return notifications.get(position) == null ? typeLoading : typeItem;
        }
    }

    /**
     * Posts a mark-read request for one notification. Then, on the main thread, it greys the row's
     * date and opens whatever the action points to. The reply is not inspected, so the row is
     * unbolded even when the request fails.
     */
    @SuppressLint("StaticFieldLeak")
    class MarkReadTask extends AsyncTask<Void, Void, JSONObject>{

        private NotificationViewHolder holder;
        private String notificationId;
        private Integer action;
        private String trxId;


        /**
         * holder is the row whose date gets restyled, action picks the follow-up screen, and trxId
         * is read only when action is 1.
         */
        MarkReadTask(NotificationViewHolder holder, String notificationId, Integer action, String trxId){
            this.holder = holder;
            this.notificationId = notificationId;
            this.action = action;
            this.trxId = trxId;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(Void... voids) {

            try {

                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/notifications-mark-read"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));

                // send id
                request.form("id", notificationId);

                String resp = "";
                // A non-OK status leaves the body empty, which the JSONObject parse rejects. The
                // method then returns null, as it does for any other error.
                if (request.ok()){
                    resp = request.body();
                }

                return new JSONObject(resp);
            }catch (Exception ex){
                return null;
            }

        }

        @Override
        protected void onPostExecute(JSONObject jsData) {

            // TURN OFF BOLD
            holder.dateView.setTextColor(Color.parseColor("#999999"));
            holder.dateView.setTypeface(null, Typeface.NORMAL);

            // Action 1 opens the transaction detail for trxId, and 2 opens the notification's read
            // page in a web view. Any other value only restyles the row.
            switch (action){
                case 1:
                    Intent intent = new Intent(NotificationActivity.this, DetailTransaksiActivity.class);
                    intent.putExtra("trxID", trxId);
                    startActivity(intent);
                    break;

                case 2:
                    AppUtil.openWebView(NotificationActivity.this, AppUtil.toAbsoluteUrl(String.format("/akun/notifikasi/read/%s", notificationId)));
                    break;
            }

        }
    }

    /**
     * Fetches the page held in the page field under the current status filter and merges the reply
     * into notifications. userJson, status and page are read on the background thread. All list
     * and adapter changes happen in onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadNotificationsTask extends AsyncTask<Void, Void, JSONObject>{


        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {

                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/get-notifications"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));

                request.form("status", status);
                request.form("page", page);
                String resp = "";
                // As in MarkReadTask, a failed status gives an empty body, the parse throws, and
                // the result is null.
                if (request.ok()){
                    resp = request.body();
                }

                return new JSONObject(resp);
            }catch (Exception ex){
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsData) {
            if (jsData != null){
                try{
                    // The reply must carry success; a missing key throws and lands in the catch
                    // below.
                    Boolean success = jsData.getBoolean("success");
                    if (success) {


                        // gak ada next
                        int page = jsData.getInt("page");
                        int pages = jsData.getInt("pages");
                        if (page >= pages){
                            hasMore = false;
                        }


                        JSONArray dataArray = jsData.getJSONArray("results");
                        // The local page above shadows this field, so the activity's request page
                        // is read through NotificationActivity.this. Pages after the first were
                        // preceded by a null loading row that has to come out here. The checks
                        // after the rows go by the local page of this reply, as the field may have
                        // been stepped back.
                        if (NotificationActivity.this.page > 1){

                            // current > last
                            if (dataArray.length() == 0){
                               NotificationActivity.this.page -= 1;
                            }

                            // The loading row is still the last entry, because no rows have been
                            // added since the scroll listener inserted it.
                            notifications.remove(notifications.size() - 1);
                            adapter.notifyItemRemoved(notifications.size());
                        }

                        // looping
                        for (int index = 0; index < dataArray.length(); index++){
                            JSONObject pdata = dataArray.getJSONObject(index);
                            BannerItem item = new BannerItem();

                            // The notification id is stored in the title field. The is_readed,
                            // is_feedback and is_admin flags go into the active, favourite and new
                            // flags. A missing key throws and aborts the rest of the page.
                            item.setTitle(pdata.getString("id"));
                            item.setSubtitle(pdata.getString("judul"));
                            item.setThumbnail(pdata.getString("pesan"));
                            item.setUrl(pdata.getString("link"));

                            item.setIsActive(pdata.getBoolean("is_readed"));
                            item.setIsFavorite(pdata.getBoolean("is_feedback"));

                            item.setIsNew(pdata.getBoolean("is_admin"));
                            item.setNote(pdata.getString("tanggal"));

                            notifications.add(item);
                        }

                        // next page
                        if (page > 1){
                            // Later pages redraw the whole list and clear loading, so the scroll
                            // listener can ask for the following page.
                            adapter.notifyDataSetChanged();
                            adapter.stopLoading();
                        }

                        // first page
                        if (page == 1){

                            // An empty first page only shows a toast. Otherwise the list is made
                            // visible.
                            if (dataArray.length() == 0){
                                Toast.makeText(getApplicationContext(), "Tidak ada data", Toast.LENGTH_LONG).show();
                            }else {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }

                    }else{

                        // cari apakah "verifikasi" didalam message
                        String message = jsData.getString("message");
                        // A message containing verifikasi opens the verification page in a web
                        // view. Any other failure deletes the cached user file and sends the user
                        // to LoginActivity.
                        if (message.contains("verifikasi")){
                            AppUtil.openWebView(NotificationActivity.this, AppUtil.toAbsoluteUrl("/akun/verifikasi"));
                        }else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();

                            // remove local cache user
                            getApplicationContext().deleteFile("user.txt");

                            startActivity(new Intent(NotificationActivity.this, LoginActivity.class));
                            finish();
                        }

                    }
                }catch (Exception ex){
                    // A reply that cannot be read is shown as an error; its loading row, if still
                    // there, goes, and the next scroll asks for the following page.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                    // remove(null) takes out only the first null entry, which is the loading row
                    // if one is present.
                    notifications.remove(null);
                    adapter.notifyDataSetChanged();
                    adapter.stopLoading();
                }
            }else{
                // A null result covers both network errors and replies that could not be parsed.
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                // A later page that got no answer takes its loading row out and steps the page
                // back, so the next scroll asks for it again.
                if (page > 1){
                    // Here page is the activity's field, because the reply's local page is not in
                    // scope in this branch.
                    page -= 1;
                    notifications.remove(notifications.size() - 1);
                    adapter.notifyItemRemoved(notifications.size());
                    adapter.stopLoading();
                }
            }
            // Hides the activity's own progress bar after every reply, whichever branch ran.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }


    /**
     * Holds the progress bar of the loading row, which onBindViewHolder sets to indeterminate.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }


    /**
     * Caches the row's clickable layout and its three text views, so binding does not look them up
     * again.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView titleView;
        private TextView messageView;
        private TextView dateView;

        private NotificationViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.tvItem);
            titleView = v.findViewById(R.id.tvJudul);
            messageView = v.findViewById(R.id.tvPesan);
            dateView = v.findViewById(R.id.tvTanggal);
        }
    }

}
