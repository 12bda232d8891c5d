/*
 * Android screen that shows the signed-in user's profile and security settings in four tabs
 * (profile, password, transaction PIN and security) and posts changes to a server. onCreate fills
 * the profile and security controls from two cached JSON values, "user" and "profile", then builds
 * the tabs and gives each save button a listener object built with this activity. The
 * package-visible methods changePassword, changePin, updateProfile and updateSecurity read and
 * check the form fields, then start one of four AsyncTasks. Every task shares the one
 * progressDialog and the credentials in userJson, posts a form to its endpoint, and shows the
 * server's message as a toast.
 */
package id.pritevio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zeireload.app.R;

import id.pritevio.ui.TabSlideAnimator;
import id.pritevio.data.AppUtil;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

public class PengaturanProfileActivity extends AppCompatActivity {
    /**
     * Shared by all four tasks: each task's onPreExecute configures and shows it, and its
     * onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Cached "user" record parsed in onCreate; each task reads "username" and "token" from it on
     * the background thread to authenticate its request.
     */
    JSONObject userJson;
    TabHost tabHost;

    TextView nameField;
    TextView addressField;
    TextView phoneField;
    RadioButton genderMaleButton;
    RadioButton genderFemaleButton;

    /**
     * The OTP choice has three buttons; updateSecurity maps them to "email", "sms", or "none" when
     * neither of the first two is checked.
     */
    RadioButton otpEmailButton;
    RadioButton otpSmsButton;
    RadioButton otpNoneButton;

    RadioButton orderVerifyYesButton;
    RadioButton orderVerifyNoButton;

    RadioButton loginNotifyYesButton;
    RadioButton loginNotifyNoButton;


    /**
     * Populates the form from the cache before building the tabs, so the controls already hold the
     * saved values when the tabs become visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengaturan_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        nameField = findViewById(R.id.nama);
        genderMaleButton = findViewById(R.id.gender_male);
        genderFemaleButton = findViewById(R.id.gender_female);
        addressField = findViewById(R.id.alamat);
        phoneField = findViewById(R.id.nomorHP);

        otpEmailButton = findViewById(R.id.otpEmail);
        otpSmsButton = findViewById(R.id.otpSMS);
        otpNoneButton = findViewById(R.id.otpNone);

        orderVerifyNoButton = findViewById(R.id.orderVerifyNo);
        orderVerifyYesButton = findViewById(R.id.orderVerifyYes);

        loginNotifyNoButton = findViewById(R.id.loginNotifyNo);
        loginNotifyYesButton = findViewById(R.id.loginNotifyYes);

        try {
            // Any failure reading or parsing either cached value, or a missing key below, jumps to
            // the catch block, so a half-filled form is possible only up to the failing step.
            userJson = new JSONObject(AppUtil.readCachedValue(getApplicationContext(), "user"));
            final JSONObject profilJson = new JSONObject(AppUtil.readCachedValue(getApplicationContext(), "profile"));
            nameField.setText(profilJson.getString("name"));
            // Only the exact value "Perempuan" switches to female; any other value leaves both
            // buttons as the layout set them. updateProfile later sends "male"/"female", not this
            // value.
            if (profilJson.getString("gender").equals("Perempuan")) {
                genderMaleButton.setChecked(false);
                genderFemaleButton.setChecked(true);
            }
            addressField.setText(profilJson.getString("address"));
            phoneField.setText(profilJson.getString("phone"));

            // Security flags live in a nested "data" object; an otp value other than "email" or
            // "sms" leaves the three buttons as the layout set them.
            String otp = profilJson.getJSONObject("data").getString("otp");
            if (otp.equals("email")) {
                otpEmailButton.setChecked(true);
                otpSmsButton.setChecked(false);
                otpNoneButton.setChecked(false);
            } else if (otp.equals("sms")) {
                otpEmailButton.setChecked(false);
                otpSmsButton.setChecked(true);
                otpNoneButton.setChecked(false);
            }

            // Only true flips the choice to yes; false leaves the layout's default checks in
            // place.
            if (profilJson.getJSONObject("data").getBoolean("order_verify_password")) {
                orderVerifyYesButton.setChecked(true);
                orderVerifyNoButton.setChecked(false);
            }

            if (profilJson.getJSONObject("data").getBoolean("login_notify")) {
                loginNotifyYesButton.setChecked(true);
                loginNotifyNoButton.setChecked(false);
            }

        } catch (Exception e) {
            // Sends the user to ProfileActivity and finishes this one; finish() does not return
            // early, so the tab setup below still runs.
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
        }

        tabHost = findViewById(R.id.tabHost);
        // setup() must be called before adding tabs when the TabHost comes from findViewById
        // rather than a TabActivity; addTab would fail without it.
        tabHost.setup();
        // Each spec points at a content view that already exists inside the layout; the order of
        // addTab calls is the tab order, and the tag strings are only identifiers.
        TabHost.TabSpec ts = tabHost.newTabSpec("profile");
        ts.setContent(R.id.profile);
        ts.setIndicator(getString(R.string.profile));
        tabHost.addTab(ts);
        ts = tabHost.newTabSpec("password");
        ts.setContent(R.id.password);
        ts.setIndicator(getString(R.string.kata_sandi));
        tabHost.addTab(ts);
        ts = tabHost.newTabSpec("pin");
        ts.setContent(R.id.pin);
        ts.setIndicator(getString(R.string.pin_transaksi));
        tabHost.addTab(ts);
        ts = tabHost.newTabSpec("keamanan");
        ts.setContent(R.id.keamanan);
        ts.setIndicator(getString(R.string.keamanan));
        tabHost.addTab(ts);
        // The progress bar is hidden and the TabHost revealed only after all four tabs are added.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        tabHost.setVisibility(View.VISIBLE);
        tabHost.setOnTabChangedListener(new TabSlideAnimator(tabHost));

        // Each listener receives this activity, which is how the package-visible methods below
        // become reachable from the buttons.
        findViewById(R.id.buttonProfile).setOnClickListener(new PengaturanUpdateProfileListener(this));
        findViewById(R.id.buttonPassword).setOnClickListener(new PengaturanChangePasswordListener(this));
        findViewById(R.id.buttonPinTransaksi).setOnClickListener(new PengaturanChangePinListener(this));
        findViewById(R.id.buttonKeamanan).setOnClickListener(new PengaturanUpdateSecurityListener(this));
    }

    /************************************* Fungsi tombol *************************************/
    final void changePassword() {
        TextView newPasswordField = findViewById(R.id.newPassword);
        TextView confirmNewPasswordField = findViewById(R.id.confirmNewPassword);
        TextView currentPasswordField = findViewById(R.id.currentPassword);

        String newPassword = newPasswordField.getText().toString();
        String confirmNewPassword = confirmNewPasswordField.getText().toString();
        String currentPassword = currentPasswordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Minimum length is 6 characters, so "abc12" (5) fails and "abc123" passes.
        if (currentPassword.isEmpty()) {
            currentPasswordField.setError(getString(R.string.error_field_required));
            focusView = currentPasswordField;
            cancel = true;
        } else if (currentPassword.length() < 6) {
            currentPasswordField.setError(getString(R.string.error_password_length));
            focusView = currentPasswordField;
            cancel = true;
        }

        if (confirmNewPassword.isEmpty()) {
            confirmNewPasswordField.setError(getString(R.string.error_field_required));
            focusView = confirmNewPasswordField;
            cancel = true;
        } else if (confirmNewPassword.length() < 6) {
            confirmNewPasswordField.setError(getString(R.string.error_password_length));
            focusView = confirmNewPasswordField;
            cancel = true;
        } else if (!confirmNewPassword.equals(newPassword)) {
            confirmNewPasswordField.setError(getString(R.string.error_repassword));
            focusView = confirmNewPasswordField;
            cancel = true;
        }

        if (newPassword.isEmpty()) {
            newPasswordField.setError(getString(R.string.error_field_required));
            focusView = newPasswordField;
            cancel = true;
        } else if (newPassword.length() < 6) {
            newPasswordField.setError(getString(R.string.error_password_length));
            focusView = newPasswordField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Only the new and current passwords are passed; the confirmation is used solely for
            // the local match check.
            new PengaturanProfileActivity.ChangePasswordTask(newPassword, currentPassword).execute();
        }
    }

    /**
     * Non-static inner class so it can read progressDialog, userJson and getApplicationContext
     * from the activity; the lint warning about holding the activity is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class ChangePasswordTask extends AsyncTask<Void, Void, JSONObject> {
        private final String newPassword;
        private final String currentPassword;

        ChangePasswordTask(String newPassword, String currentPassword) {
            this.newPassword = newPassword;
            this.currentPassword = currentPassword;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.dialog_proses));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // The dialog cannot be dismissed by back or outside touches, so it stays up until
            // onPostExecute runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // The form carries the cached credentials and the cached "reg_id" next to the two
                // passwords.
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/change-password"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("new_password", newPassword);
                request.form("current_password", currentPassword);
                // When the status is not 200, jsonString stays "" and new JSONObject("") throws,
                // so a non-200 response, a network error and an unparsable body all end as null.
                String jsonString = "";
                if (request.ok()) {
                    jsonString = request.body();
                }
                return new JSONObject(jsonString);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject jsonObject) {
            progressDialog.dismiss();
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The PIN must be non-empty, digits only and exactly 4 long, checked in that order: "12a4"
     * gets the digits error and "123" the length error.
     */
    final void changePin() {
        TextView pinSMSField = findViewById(R.id.pinSMS);

        String pinSMS = pinSMSField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Emptiness is tested first because TextUtils.isDigitsOnly returns true for an empty
        // string.
        if (pinSMS.isEmpty()) {
            pinSMSField.setError(getString(R.string.error_field_required));
            focusView = pinSMSField;
            cancel = true;
        } else if (!TextUtils.isDigitsOnly(pinSMS)) {
            pinSMSField.setError("Hanya digit yang diperbolehkan");
            focusView = pinSMSField;
            cancel = true;
        } else if (pinSMS.length() != 4) {
            pinSMSField.setError("Panjang PIN harus 4 digit");
            focusView = pinSMSField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
        } else {
            new ChangePinTask(pinSMS).execute();
        }
    }

    /**
     * Same structure as ChangePasswordTask, but posts the single "pin_sms" field to the change-pin
     * endpoint.
     */
    @SuppressLint("StaticFieldLeak")
    private class ChangePinTask extends AsyncTask<Void, Void, JSONObject> {
        private final String pin;

        ChangePinTask(String pin) {
            this.pin = pin;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.dialog_proses));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/change-pin"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                // The value was already checked in changePin to be exactly four digits.
                request.form("pin_sms", pin);
                String jsonString = "";
                if (request.ok()) {
                    jsonString = request.body();
                }
                // As in the password task, a non-200 status leaves an empty body whose parse
                // throws, which turns into null here.
                return new JSONObject(jsonString);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject jsonObject) {
            // Reply handling matches the other tasks: the server message on a parsed reply, the
            // generic error string on null or missing keys.
            progressDialog.dismiss();
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only emptiness is checked; phone, address and name are sent as typed, with no format or
     * length rules.
     */
    final void updateProfile() {
        String name = nameField.getText().toString();
        // Stays empty if neither gender button is checked, and is then sent as an empty form
        // value.
        String gender = "";
        String address = addressField.getText().toString();
        String phone = phoneField.getText().toString();

        if (genderMaleButton.isChecked()) {
            gender = "male";
        } else if (genderFemaleButton.isChecked()) {
            gender = "female";
        }

        boolean cancel = false;
        View focusView = null;

        // Checks run phone, address, name; the last failing one keeps focus, so an empty name
        // always wins over the other two.
        if (phone.isEmpty()) {
            phoneField.setError(getString(R.string.error_field_required));
            focusView = phoneField;
            cancel = true;
        }

        if (address.isEmpty()) {
            addressField.setError(getString(R.string.error_field_required));
            focusView = addressField;
            cancel = true;
        }

        if (name.isEmpty()) {
            nameField.setError(getString(R.string.error_field_required));
            focusView = nameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Field values are captured here on the UI thread so the background task never touches
            // the views.
            new UpdateProfileTask(name, gender, address, phone).execute();
        }
    }

    /**
     * Sends the profile under the form keys "nama", "jenis_kelamin", "alamat" and "nomor_hp"; its
     * progress and reply handling match the other tasks.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateProfileTask extends AsyncTask<Void, Void, JSONObject> {
        private final String name;
        private final String gender;
        private final String address;
        private final String phone;

        UpdateProfileTask(String name, String gender, String address, String phone) {
            this.name = name;
            this.gender = gender;
            this.address = address;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.dialog_proses));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/update-profile"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("nama", name);
                request.form("jenis_kelamin", gender);
                request.form("alamat", address);
                request.form("nomor_hp", phone);
                String jsonString = "";
                if (request.ok()) {
                    jsonString = request.body();
                }
                // A non-200 status yields an empty body and a parse exception, which is caught
                // below and returned as null.
                return new JSONObject(jsonString);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject jsonObject) {
            // The cached "profile" value is not touched here, so onCreate reads whatever the cache
            // held when the screen was opened.
            progressDialog.dismiss();
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * No validation is needed because every radio combination maps to a value; the defaults apply
     * whenever the "yes", email or sms buttons are not checked.
     */
    final void updateSecurity() {
        String otp = "none";
        // The two yes/no settings use different encodings: login notification is sent as "1"/"0",
        // order password check as "yes"/"no".
        String loginNotify = "0";
        String passwordVerify = "no";

        if (otpEmailButton.isChecked()) {
            otp = "email";
        } else if (otpSmsButton.isChecked()) {
            otp = "sms";
        }

        if (loginNotifyYesButton.isChecked()) {
            loginNotify = "1";
        }

        // This choice was loaded from data.order_verify_password in onCreate but is posted under
        // the key "password_verify".
        if (orderVerifyYesButton.isChecked()) {
            passwordVerify = "yes";
        }

        new UpdateSecurityTask(otp, loginNotify, passwordVerify).execute();
    }

    /**
     * Posts the three security settings to the update-security endpoint, with the same progress
     * dialog and reply handling as the other tasks.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdateSecurityTask extends AsyncTask<Void, Void, JSONObject> {
        private final String otp;
        private final String loginNotify;
        private final String passwordVerify;

        UpdateSecurityTask(String otp, String loginNotify, String passwordVerify) {
            this.otp = otp;
            this.loginNotify = loginNotify;
            this.passwordVerify = passwordVerify;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.dialog_proses));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpRequest request = HttpRequest.post(AppUtil.toAbsoluteUrl("/api/main/update-security"));
                request.form("auth_username", userJson.getString("username"));
                request.form("auth_token", userJson.getString("token"));
                request.form("reg_id", AppUtil.readCachedValue(getApplicationContext(), "reg_id"));
                request.form("otp", otp);
                request.form("login_notify", loginNotify);
                request.form("password_verify", passwordVerify);
                String jsonString = "";
                if (request.ok()) {
                    jsonString = request.body();
                }
                // Parsing an empty body after a non-200 status throws, and the catch turns that
                // into null.
                return new JSONObject(jsonString);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONObject jsonObject) {
            // The server message is shown whether or not "success" is true; null or a malformed
            // reply shows the generic error string.
            progressDialog.dismiss();
            if (jsonObject != null) {
                try {
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_proses), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
