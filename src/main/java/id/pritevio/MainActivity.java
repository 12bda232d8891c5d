/*
 * Runs the main screen: a navigation drawer, the balance, a product grid and a banner carousel.
 * onCreate reads the cached user, product and banner values and starts AccountTask to refresh the
 * balance and header name. Products come from the cache when they were saved within the last two
 * hours; otherwise ProductsTask fetches them, shows them and writes them back to the cache with a
 * fresh timestamp. Both tasks read the shared user field, so they are only started once it holds
 * the parsed cached user. Banners are shown only from the cache here.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synnapps.carouselview.CarouselView;
import com.zeireload.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import id.pritevio.data.AppUtil;
import com.github.kevinsawicki.http.HttpRequest;
import id.pritevio.library.ProductAdapter;

public class MainActivity extends android.support.v7.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Loading overlay that stays up until products are shown from the cache or ProductsTask
     * finishes, whether the fetch succeeds or fails.
     */
    RelativeLayout progressBar;
    TextView navHeaderName;
    NavigationView navView;
    /**
     * Parsed cached user, whose username and token are sent by both tasks; it stays null when
     * nothing is cached.
     */
    JSONObject user;
    Boolean userMenuShown = false;
    /**
     * Results array of the last product reply passed to showProducts, kept on the activity after
     * the grid is built.
     */
    JSONArray products = null;

    /**
     * Expects an object with a "results" array and sizes the carousel to its length; an empty
     * array leaves the carousel as it was. Any parse or view error shows the exception message in
     * a toast.
     */
    public void showBanners(JSONObject bannersResult) {
        try {
            JSONArray datas = bannersResult.getJSONArray("results");
            if (datas.length() > 0) {
                CarouselView carouselView = findViewById(R.id.carouselView);
                carouselView.setPageCount(datas.length());
                carouselView.setImageListener(new CarouselImageListener(this, datas));
                carouselView.setImageClickListener(new BannerClickListener(this, datas));
                carouselView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The two states are exact opposites: shown leaves only the user group, not shown the general
     * and about groups.
     */
    public void showUserMenu(boolean shown) {
        Menu navMenu = navView.getMenu();
        if (shown) {
            navMenu.setGroupVisible(R.id.general_group, false);
            navMenu.setGroupVisible(R.id.about_group, false);
            navMenu.setGroupVisible(R.id.user_group, true);
        } else {
            navMenu.setGroupVisible(R.id.user_group, false);
            navMenu.setGroupVisible(R.id.general_group, true);
            navMenu.setGroupVisible(R.id.about_group, true);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.nav_profile) {
            intent = new Intent(this, ProfileActivity.class);
        } else if (id == R.id.nav_riwayat_transaksi) {
            intent = new Intent(this, RiwayatTransaksiActivity.class);
        } else if (id == R.id.nav_mutasi_saldo) {
            intent = new Intent(this, MutasiSaldoActivity.class);
        } else if (id == R.id.nav_notification) {
            intent = new Intent(this, NotificationActivity.class);
        } else if (id == R.id.nav_deposit) {
            intent = new Intent(this, DepositActivity.class);
        } else if (id == R.id.nav_faq) {
            intent = new Intent(this, FaqActivity.class);
        } else if (id == R.id.nav_tos) {
            intent = new Intent(this, TosActivity.class);
        } else if (id == R.id.nav_blog) {
            AppUtil.openWebView(this, AppUtil.toAbsoluteUrl("blog"));
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_harga) {
            AppUtil.openWebView(this, AppUtil.toAbsoluteUrl("harga"));
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_testimonial) {
            intent = new Intent(this, TestimonialActivity.class);
        } else if (id == R.id.nav_contact_us) {
            intent = new Intent(this, ContactUsActivity.class);
        } else if (id == R.id.nav_logout) {
            // The activity is finished after the login screen starts, so Back does not return to
            // this screen once the user data is cleared.
            AppUtil.clearUserData(getApplicationContext(), true);
            startActivity(new Intent(this, LoginActivity.class));
            this.finish();
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else {
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        startActivity(intent);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Turns each result into a map with "nama" and "image" keys, which the adapter binds to the
     * two views of list_produk in the same order as from and to. For example, three results give
     * three grid cells. A missing key in any result aborts the whole list: the grid is not set and
     * mainContent keeps its previous visibility, with only an error toast shown.
     */
    public void showProducts(JSONObject productsResult) {
        try {
            ArrayList<Map<String, String>> dataArray = new ArrayList<>();
            String[] from = {"nama", "image"};
            int[] to = {R.id.nama, R.id.image};
            // Assigned before the loop, so the field holds the new array even if a later item
            // fails to parse.
            products = productsResult.getJSONArray("results");

            Map<String, String> item;
            JSONObject jsonObject;

            for (int i = 0; i < products.length(); i++) {
                jsonObject = products.getJSONObject(i);
                item = new HashMap<>();

                item.put("nama", jsonObject.getString("nama"));
                item.put("image", jsonObject.getString("image"));

                dataArray.add(item);
            }

            ProductAdapter simpleAdapter = new ProductAdapter
                    (this, dataArray, R.layout.list_produk,
                            from, to);

            GridView grid = findViewById(R.id.listProduk);
            grid.setAdapter(simpleAdapter);
            grid.setOnItemClickListener(new ProductClickListener(this));
            // The content area is revealed only after the adapter and click listener are attached.
            findViewById(R.id.mainContent).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        progressBar = findViewById(R.id.progressBar);
        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        View headerView = navView.getHeaderView(0);
        // Without a cached user, the header name is never filled in and AccountTask is not
        // started.
        final String cachedUser = AppUtil.readCachedValue(getApplicationContext(), "user");
        if (!cachedUser.isEmpty()) {
            navHeaderName = headerView.findViewById(R.id.navHeaderName);
            try {
                user = new JSONObject(cachedUser);
                // AccountTask runs only after user is set; a JSON error on the name below still
                // leaves the task running.
                new AccountTask().execute();
                navHeaderName.setText(user.getString("name"));
                navHeaderName.setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.navUserAction).setOnClickListener(new NavHeaderToggleListener(this, headerView));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // The cached value is an object whose "saved" field holds epoch seconds and whose "data"
        // field holds the product reply as a JSON string, matching what ProductsTask writes.
        final String cachedProducts = AppUtil.readCachedValue(getApplicationContext(), "produk");
        if (!cachedProducts.isEmpty()) {
            try {
                JSONObject cachedJSON = new JSONObject(cachedProducts);
                // Cached products older than two hours are fetched again
                int timeAllowed = (int) (System.currentTimeMillis() / 1000) - 7200;
                // For example, with now at 1,700,000,000 s, timeAllowed is 1,699,992,800; a
                // "saved" of 1,699,990,000 is lower, so the products are fetched again, while
                // 1,699,995,000 is shown from the cache.
                if (Integer.parseInt(cachedJSON.getString("saved")) < timeAllowed) {
                    getApplicationContext().deleteFile("produk.txt");
                    new ProductsTask().execute();
                } else {
                    // The stored reply is parsed a second time here, because "data" holds it as
                    // text.
                    showProducts(new JSONObject(cachedJSON.getString("data")));
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // With no cached user the token counts as empty, so the login screen opens.
                String token = user == null ? "" : user.getString("token");
                if (token.isEmpty()) {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The progress overlay stays visible until ProductsTask finishes; a missing
                    // token key throws into the empty catch below, and nothing is started.
                    new ProductsTask().execute();
                }
            } catch (Exception ignored) {
            }
        }

        // The cached banner value keeps the reply as a JSON string under "data", parsed in two
        // steps like the products.
        final String cachedBanners = AppUtil.readCachedValue(getApplicationContext(), "banners");
        if (!cachedBanners.isEmpty()) {
            try {
                JSONObject cachedJSON = new JSONObject(cachedBanners);
                JSONObject bannersResult = new JSONObject(cachedJSON.getString("data"));
                showBanners(bannersResult);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
            }
        }

        final Button btnDeposit = findViewById(R.id.btnDeposit);
        btnDeposit.setOnClickListener(new OpenDepositListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the three action ids open a screen; any other id returns true without doing
        // anything.
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.action_faq) {
            intent = new Intent(this, FaqActivity.class);
        } else if (id == R.id.action_tos) {
            intent = new Intent(this, TosActivity.class);
        } else if (id == R.id.action_contact_us) {
            intent = new Intent(this, ContactUsActivity.class);
        } else {
            return true;
        }
        startActivity(intent);
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    private class AccountTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... v) {
            JSONObject jsonResult;
            try {
                HttpRequest request = HttpRequest
                        .post(AppUtil.toAbsoluteUrl("/api/main/account"));
                request.form("auth_username", user.getString("username"));
                request.form("auth_token", user.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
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
        protected void onPostExecute(JSONObject jsonData) {
            // On success, fills the balance and refreshes the header name. A failure message
            // containing "verifikasi" opens the verification page and keeps the user; any other
            // failure deletes user.txt, opens login and finishes this screen. Parse errors are
            // ignored.
            if (jsonData != null) {
                try {
                    boolean status = jsonData.getBoolean("success");
                    if (status) {
                        TextView saldo = findViewById(R.id.saldo);
                        JSONObject jsonResult = jsonData.getJSONObject("results");
                        saldo.setText(jsonResult.getString("balance_str"));
                        navHeaderName.setText(jsonResult.getString("name"));
                    } else {
                        String message = jsonData.getString("message");
                        if (message.contains("verifikasi")) {
                            AppUtil.openWebView(MainActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ProductsTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Kept on the task, so an empty body on a non-OK response makes the JSON parse throw and
         * the task return null; an AsyncTask runs only once, so no body carries over between
         * fetches.
         */
        private String responseBody = "";

        @Override
        protected JSONObject doInBackground(Void... v) {
            try {
                HttpRequest request = HttpRequest
                        .post(AppUtil.toAbsoluteUrl("/api/main/get-products"));
                request.form("auth_username", user.getString("username"));
                request.form("auth_token", user.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                if (request.ok()) {
                    responseBody = request.body();
                }
                return new JSONObject(responseBody);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonData) {
            // A null result, or a reply that fails to parse, falls through to the error toast at
            // the end; a readable reply returns early whether it succeeded or not.
            if (jsonData != null) {
                try {
                    boolean status = jsonData.getBoolean("success");
                    if (status) {
                        showProducts(jsonData);
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Stores the reply text under "data" and the current epoch seconds
                            // under "saved", the two fields onCreate reads to judge the two-hour
                            // limit.
                            JSONObject newCachedJSON = new JSONObject();
                            newCachedJSON.put("data", jsonData.toString());
                            newCachedJSON.put("saved", System.currentTimeMillis() / 1000);
                            AppUtil.writeCachedValue(getApplicationContext(), "produk", newCachedJSON.toString());
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String message = jsonData.getString("message");
                        if (message.contains("verifikasi")) {
                            progressBar.setVisibility(View.GONE);
                            AppUtil.openWebView(MainActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                    // Skips the generic error toast, which is only for missing or unreadable
                    // replies.
                    return;
                } catch (Exception ignored) {
                }
            }
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
