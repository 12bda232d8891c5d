/*
 * The arrow's listener calls login, which hides the keyboard and runs attemptLogin; attemptLogin
 * checks both fields and starts LoginTask. LoginTask holds a non-cancelable progress dialog over a
 * form POST of the credentials and the cached reg_id. On success it stores the results and
 * schedules LoginTimerTask for 500 ms later; on failure it shows an alert. loadingDialog is the
 * state that the activity and the task share.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import java.util.Timer;

import org.json.JSONObject;

import id.pritevio.data.AppUtil;

/**
 * Signs the user in and caches the answer's results under "user", which every other screen reads.
 */
public class LoginActivity extends AppCompatActivity {
    EditText usernameField;
    EditText passwordField;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loadingDialog = new ProgressDialog(this);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        // Each control gets its own listener object holding this activity.
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
        findViewById(R.id.signInButton).setOnClickListener(new LoginButtonListener(this));
        findViewById(R.id.loginArrow).setOnClickListener(new LoginArrowClickListener(this));
        findViewById(R.id.forgotPassword).setOnClickListener(new ForgotPasswordClickListener(this));
        findViewById(R.id.register).setOnClickListener(new RegisterClickListener(this));
    }

    public void login(View view) {
        // The keyboard is closed through the tapped view's window token; if there is no input
        // service, that step is skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        attemptLogin();
    }

    final void attemptLogin() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The password is checked before the username, so with both empty, both fields show errors
        // and focus lands on the username field, the last one assigned.
        if (password.isEmpty()) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        if (username.isEmpty()) {
            usernameField.setError(getString(R.string.error_field_required));
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            new LoginTask(username, password).execute();
        }
    }

    /**
     * Finishing after starting MainActivity keeps the login screen off the back stack.
     */
    final void onLoadingFinished() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The task is an inner class, so it holds this activity, whose fields and strings it uses on
     * both threads.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoginTask extends AsyncTask<Void, Void, JSONObject> {
        private final String username;
        private final String password;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(getString(R.string.dialog_proses));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/login"));
                request.form("username", username);
                request.form("password", password);
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                // A non-OK status gives an empty body, which JSONObject rejects; that case and any
                // network error both return null.
                return new JSONObject(request.ok() ? request.body() : "");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            String message;
            try {
                // A null reply throws on getBoolean and ends in the generic error message.
                if (jsonObject.getBoolean("success")) {
                    AppUtil.writeCachedValue(getApplicationContext(), "user", jsonObject.getJSONObject("results").toString());
                    // This returns without dismissing loadingDialog. LoginTimerTask gets this
                    // activity and runs half a second later on the Timer's own thread.
                    new Timer().schedule(new LoginTimerTask(LoginActivity.this), 500);
                    return;
                }
                // A failure reply with no "message" key also falls through to the catch.
                message = jsonObject.getString("message");
            } catch (Exception e) {
                message = getString(R.string.error_proses);
            }
            // The dialog is dismissed only on the failure paths, before the alert opens.
            loadingDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle(R.string.login_gagal);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new DismissDialogListener(LoginActivity.this));
            builder.create().show();
        }
    }
}
