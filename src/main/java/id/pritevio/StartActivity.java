/*
 * onCreate only starts BannersTask; all routing happens in its onPostExecute after the fetch ends.
 * A slow request therefore holds the splash screen for as long as it takes, plus the fixed second
 * before the next screen.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import org.json.JSONObject;

import id.pritevio.data.AppUtil;

/**
 * Splash screen: caches the banners for MainActivity, then opens the home screen when a user is
 * cached, else the login screen.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The task is an inner class holding this activity, whose application context it uses for
        // the cache.
        new BannersTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class BannersTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/get-banners"));
                // Network errors and non-OK statuses both give an empty string, which the
                // JSONObject parse below rejects, so nothing is cached.
                return request.ok() ? request.body() : "";
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String responseBody) {
            try {
                if (new JSONObject(responseBody).getBoolean("success")) {
                    // Saved as {"data": the answer's text, "saved": seconds}, the form MainActivity
                    // reads.
                    JSONObject cachedJSON = new JSONObject();
                    // The whole reply text is kept nested as a string, not as a parsed object.
                    cachedJSON.put("data", responseBody);
                    // Whole seconds since the epoch; for example, 1500 ms gives 1.
                    cachedJSON.put("saved", System.currentTimeMillis() / 1000);
                    AppUtil.writeCachedValue(getApplicationContext(), "banners", cachedJSON.toString());
                }
            } catch (Exception ignored) {
            }
            // A failed fetch still moves on.
            Runnable next;
            if (AppUtil.readCachedValue(getApplicationContext(), "user").isEmpty()) {
                next = new StartToLoginRunnable(StartActivity.this);
            } else {
                next = new StartToMainRunnable(StartActivity.this);
            }
            // The Handler is made in onPostExecute on the UI thread, so the chosen runnable runs
            // there one second later.
            new Handler().postDelayed(next, 1000);
        }
    }
}
