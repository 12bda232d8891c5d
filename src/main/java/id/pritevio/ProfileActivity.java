/*
 * Shows the signed-in user's account details and a menu of account actions. onCreate parses the
 * cached "user" JSON and, only when that works, starts ProfileLoadTask, which posts the username,
 * token and cached reg_id to the account endpoint on a background thread. Its onPostExecute runs
 * on the main thread: on success it caches the results, fills the views and reveals the profile
 * layout, and on failure it either opens the verification page or deletes the session file and
 * goes to login. The options menu and the floating menu button lead to other screens, web pages or
 * logout.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zeireload.app.R;

import com.github.kevinsawicki.http.HttpRequest;
import id.pritevio.data.AppUtil;

import org.json.JSONObject;

/**
 * The layout must hold the toolbar, menu_btn, fab, progressBar, profileLayout and the text views
 * that ProfileLoadTask fills.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the task starts and read by doInBackground on the worker thread, so
     * it is never null when the request is built.
     */
    JSONObject user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The title stays blank until a successful load sets it to the user's name.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The cached "user" value must parse as JSON holding "username" and "token", because the
        // load task reads both. An empty or unparseable value sends the user to login and finishes
        // this screen, and the task is not started.
        String userString = AppUtil.readCachedValue(getApplicationContext(),"user");

        if (!userString.isEmpty()){
            try {
                user = new JSONObject(userString);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                finish();
                // Returning here also leaves menu_btn without its click listener.
                return;
            }
        }else {
            startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // Start the ProfileLoadTask.
        new ProfileLoadTask().execute();

        FloatingActionButton menuBtn = findViewById(R.id.menu_btn);
        // The listener gets this activity so its menu can act on this screen.
        menuBtn.setOnClickListener(new ProfileOptionsMenuListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that open a screen only assign intent and fall through to the single startActivity
        // below, while web page items, logout and unknown ids handle themselves and return early.
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.action_riwayat) {
            intent = new Intent(ProfileActivity.this, RiwayatTransaksiActivity.class);
        } else if (id == R.id.action_deposit) {
            intent = new Intent(ProfileActivity.this, DepositActivity.class);
            // DepositActivity is told to open with its form through this extra.
            intent.putExtra("depositForm", true);
        } else if (id == R.id.action_mutasi) {
            intent = new Intent(ProfileActivity.this, MutasiSaldoActivity.class);
        } else if (id == R.id.action_notifikasi) {
            intent = new Intent(ProfileActivity.this, NotificationActivity.class);
        } else if (id == R.id.action_telegramtrx) {
            // These three items open server pages in a web view, with relative paths made absolute
            // by toAbsoluteUrl.
            AppUtil.openWebView(this, AppUtil.toAbsoluteUrl("akun/telegramtrx"));
            return true;
        } else if (id == R.id.action_smstrx) {
            AppUtil.openWebView(this, AppUtil.toAbsoluteUrl("akun/smstrx"));
            return true;
        } else if (id == R.id.action_verifikasi) {
            AppUtil.openWebView(this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
            return true;
        } else if (id == R.id.action_pengaturan) {
            intent = new Intent(ProfileActivity.this, PengaturanProfileActivity.class);
        } else if (id == R.id.action_logout) {
            // finish() after starting login keeps Back from returning to this profile once the
            // user data is cleared.
            AppUtil.clearUserData(getApplicationContext(), true);
            startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
            finish();
            return true;
        } else {
            // Any id not listed, such as the home arrow enabled in onCreate, ends up here.
            onBackPressed();
            return true;
        }

        // Only reached by the branches that assigned intent.
        startActivity(intent);
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    class ProfileLoadTask extends AsyncTask<Void, Void, JSONObject> {
        final ProfileActivity activity = ProfileActivity.this;

        private ProfileLoadTask() {}

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Stays null when any step throws, such as a missing "username" or "token", a network
            // error or a body that is not JSON.
            JSONObject requestResult = null;
            try {
                HttpRequest httpRequest = HttpRequest
                        .post(AppUtil.toAbsoluteUrl("/api/main/account"));
                httpRequest.form("auth_username",user.getString("username"));
                httpRequest.form("auth_token",user.getString("token"));
                httpRequest.form("reg_id",AppUtil.readCachedValue(getApplicationContext(),"reg_id"));
                String httpRequestResult = "";
                // A non-OK status leaves the body empty, the JSON parse below rejects it, and null
                // is returned.
                if (httpRequest.ok()) {
                    httpRequestResult = httpRequest.body();
                }
                requestResult = new JSONObject(httpRequestResult);
            } catch (Exception ignored) {}
            return requestResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Null means the request or its parsing failed, and it is reported with the generic
            // error_proses message.
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("success")) {
                        try {
                            JSONObject results = jsonObject.getJSONObject("results");

                            // The raw results are cached before any view is filled, so they are
                            // kept even if a later field is missing.
                            AppUtil.writeCachedValue(getApplicationContext(),"profile", results.toString());

                            FloatingActionButton floatingActionButton = findViewById(R.id.fab);
                            // Only the status "Terverifikasi" changes the icon and attaches a
                            // click listener, and the fab is shown below for every status.
                            if (results.getString("status").equals("Terverifikasi")){
                                floatingActionButton.setImageResource(R.drawable.ic_verified_user_white);
                                floatingActionButton.setOnClickListener(
                                        new ProfileVerifiedSnackbarListener(this)
                                );
                            }
                            floatingActionButton.show();

                            // Each getString here throws if its key is absent, jumping to the
                            // inner catch with profileLayout still hidden.
                            String name = results.getString("name");

                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(name);
                            }

                            TextView nameTextView = findViewById(R.id.name);
                            nameTextView.setText(name);

                            TextView usernameTextView = findViewById(R.id.username);
                            usernameTextView.setText(results.getString("username"));

                            TextView emailTextView = findViewById(R.id.email);
                            emailTextView.setText(results.getString("email"));

                            TextView telpTextView = findViewById(R.id.phone);
                            telpTextView.setText(results.getString("phone"));

                            TextView saldoTextView = findViewById(R.id.balance);
                            saldoTextView.setText(results.getString("balance_str"));

                            String gender = results.getString("gender");
                            // Only "Perempuan" replaces the toggle's background; any other value
                            // keeps the layout's default.
                            if (gender.equals("Perempuan")){
                                ToggleButton toggleButton = findViewById(R.id.gender);
                                // setBackground exists only from API 16, so older devices use
                                // setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    toggleButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.female));
                                } else {
                                    toggleButton.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.female));
                                }
                            }

                            TextView locationTextView = findViewById(R.id.location);
                            locationTextView.setText(results.getString("address"));

                            // Show profile.
                            findViewById(R.id.profileLayout).setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            // Views filled before the failing field keep their values, but
                            // profileLayout is not made visible.
                            Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        String message = jsonObject.getString("message");
                        // A message containing "verifikasi" opens the verification page and leaves
                        // this screen open; any other failure deletes user.txt and sends the user
                        // to login.
                        if (message.contains("verifikasi")){
                            AppUtil.openWebView(ProfileActivity.this, AppUtil.toAbsoluteUrl("akun/verifikasi"));
                        }else {
                            Toast.makeText(getApplicationContext(), getString(R.string.please_login), Toast.LENGTH_LONG).show();
                            getApplicationContext().deleteFile("user.txt");
                            startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // Reached when the reply lacks "success", or lacks "message" on failure.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
            }
            // Runs after every reply path, so the spinner never stays up once the task ends.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

}
