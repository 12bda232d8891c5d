/*
 * submitForm checks only that the e-mail field is filled, then runs ForgotPasswordTask. The task
 * holds a non-cancelable progress dialog over a form POST of that address and finally toasts the
 * reply's message. The dialog is made once in onCreate and shared with the task. The send control
 * and the back-to-login control each get a listener holding this activity.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import org.json.JSONObject;

import id.pritevio.data.AppUtil;

/**
 * Asks the shop to send a password reset to the given e-mail address.
 */
public class LupaSandiActivity extends AppCompatActivity {
    EditText emailField;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_sandi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressDialog = new ProgressDialog(this);
        emailField = findViewById(R.id.email);
        findViewById(R.id.sendButton).setOnClickListener(new LupaSandiClickListener(this));
        findViewById(R.id.backToLogin).setOnClickListener(new LoginRedirectListener(this));
    }

    final void submitForm() {
        String email = emailField.getText().toString();
        // Only emptiness is checked; any non-empty text is sent as it is.
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.error_field_required));
            emailField.requestFocus();
        } else {
            new ForgotPasswordTask(email).execute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ForgotPasswordTask extends AsyncTask<Void, Void, JSONObject> {
        private final String email;

        ForgotPasswordTask(String email) {
            this.email = email;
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
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/forgot-password"));
                request.form("email", email);
                // A non-OK status gives an empty body, which JSONObject rejects, so every failed
                // request returns null.
                return new JSONObject(request.ok() ? request.body() : "");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The dialog is dismissed first, so it closes whatever the reply holds, even when
            // reading it fails.
            progressDialog.dismiss();
            try {
                // The message is shown whether success is true or false; a null reply or a missing
                // "message" gives the generic error toast instead.
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_LONG).show();
            }
        }
    }
}
