/*
 * Exercises the settings screen's four forms (profile, password, transaction PIN and security) and
 * its tab slide animations. openSettings signs in and stores the server's account JSON in the
 * "profile" cache before the activity opens, and the screen fills its fields from that JSON. Each
 * test types into fields, clicks a form's button, and reads either the field errors or the latest
 * toast. Saved changes are verified on the server through direct posts to the account and login
 * endpoints.
 */
package id.pritevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import id.pritevio.data.AppUtil;

public class PengaturanProfileActivityTest extends AppTestBase {
    private PengaturanProfileActivity activity;

    /**
     * Returns the "results" object of the account endpoint for the seed user. It serves both to
     * seed the cache and to check what a save sent.
     */
    private JSONObject account() throws Exception {
        return new JSONObject(HttpRequest.post(shop.baseUrl() + "/api/main/account")
                .form("auth_username", "budi").form("auth_token", "budi-seed-token").body()).getJSONObject("results");
    }

    private void openSettings() throws Exception {
        signIn();
        // Written before open() so the cached account is there when the activity starts.
        AppUtil.writeCachedValue(app, "profile", account().toString());
        activity = open(PengaturanProfileActivity.class);
    }

    private TextView type(int id, String text) {
        TextView field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * Resets toasts first, so a null result means this click showed no toast; settle lets any
     * request finish and its toast post.
     */
    private String click(int button) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * True only when the response body contains "success":true. It asks the server directly and
     * touches no app state.
     */
    private boolean login(String password) {
        return HttpRequest.post(shop.baseUrl() + "/api/main/login").form("username", "budi")
                .form("password", password).body().contains("\"success\":true");
    }

    @Test
    public void profileFormRefusesEmptyFieldsAndSendsTheChange() throws Exception {
        openSettings();
        assertEquals("Budi Santoso", activity.nameField.getText().toString());
        String required = activity.getString(R.string.error_field_required);
        TextView name = type(R.id.nama, "");
        TextView address = type(R.id.alamat, "");
        TextView phone = type(R.id.nomorHP, "");
        // A null toast means nothing was sent. All three empty fields are flagged, and focus goes
        // to the first one, the name field.
        assertNull(click(R.id.buttonProfile));
        assertEquals(required, name.getError().toString());
        assertEquals(required, address.getError().toString());
        assertEquals(required, phone.getError().toString());
        assertTrue(name.hasFocus());

        type(R.id.nama, "Budi S");
        type(R.id.alamat, "Jl. Mawar 1");
        type(R.id.nomorHP, "085711112222");
        ((RadioButton) activity.findViewById(R.id.gender_female)).setChecked(true);
        assertEquals("Profil berhasil diperbarui", click(R.id.buttonProfile));
        JSONObject account = account();
        assertEquals("Budi S", account.getString("name"));
        assertEquals("Perempuan", account.getString("gender"));
        assertEquals("Jl. Mawar 1", account.getString("address"));
        assertEquals("085711112222", account.getString("phone"));
    }

    @Test
    public void passwordFormRefusesShortMismatchedAndEmptyPasswords() throws Exception {
        openSettings();
        TextView current = type(R.id.currentPassword, "rahasia123");
        // The new password is 3 characters, too short, and the confirmation does not match it. The
        // current password is filled, so it carries no error.
        TextView fresh = type(R.id.newPassword, "abc");
        TextView confirm = type(R.id.confirmNewPassword, "abcdefg");
        assertNull(click(R.id.buttonPassword));
        assertEquals(activity.getString(R.string.error_password_length), fresh.getError().toString());
        assertEquals(activity.getString(R.string.error_repassword), confirm.getError().toString());
        assertNull(current.getError());

        type(R.id.currentPassword, "");
        type(R.id.newPassword, "abcdefg");
        assertNull(click(R.id.buttonPassword));
        assertEquals(activity.getString(R.string.error_field_required), current.getError().toString());
        // Neither refused attempt changed the password, so the old one still logs in.
        assertTrue(login("rahasia123"));
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
        openSettings();
        type(R.id.currentPassword, "salahsekali");
        type(R.id.newPassword, "baru12345");
        type(R.id.confirmNewPassword, "baru12345");
        // The server refuses the wrong current password with a toast and the old password keeps
        // working. Only the second, correct attempt switches it.
        assertEquals("Kata sandi saat ini salah", click(R.id.buttonPassword));
        assertTrue(login("rahasia123"));

        type(R.id.currentPassword, "rahasia123");
        assertEquals("Kata sandi berhasil diubah", click(R.id.buttonPassword));
        assertTrue(login("baru12345"));
        assertFalse(login("rahasia123"));
    }

    @Test
    public void pinFormTakesOnlyFourDigits() throws Exception {
        openSettings();
        // Each bad PIN gets its own error: a non-digit in "12a4", the length for "123", and
        // "required" for an empty field.
        TextView pin = type(R.id.pinSMS, "12a4");
        assertNull(click(R.id.buttonPinTransaksi));
        assertEquals("Hanya digit yang diperbolehkan", pin.getError().toString());
        type(R.id.pinSMS, "123");
        assertNull(click(R.id.buttonPinTransaksi));
        assertEquals("Panjang PIN harus 4 digit", pin.getError().toString());
        type(R.id.pinSMS, "");
        assertNull(click(R.id.buttonPinTransaksi));
        assertEquals(activity.getString(R.string.error_field_required), pin.getError().toString());

        type(R.id.pinSMS, "5678");
        assertEquals("PIN transaksi berhasil diubah", click(R.id.buttonPinTransaksi));
    }

    @Test
    public void securityFormShowsTheCachedChoicesAndSendsNewOnes() throws Exception {
        openSettings();
        // The radio buttons start from the cached account's security data: OTP by email, no order
        // password check, login notifications on.
        assertTrue(activity.otpEmailButton.isChecked());
        assertTrue(activity.orderVerifyNoButton.isChecked());
        assertTrue(activity.loginNotifyYesButton.isChecked());
        ((RadioButton) activity.findViewById(R.id.otpSMS)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.orderVerifyYes)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.loginNotifyNo)).setChecked(true);
        assertEquals("Pengaturan keamanan berhasil disimpan", click(R.id.buttonKeamanan));
        JSONObject data = account().getJSONObject("data");
        assertEquals("sms", data.getString("otp"));
        assertTrue(data.getBoolean("order_verify_password"));
        assertFalse(data.getBoolean("login_notify"));
    }

    /**
     * Reads the start and end X values of the view's current animation through reflection, since
     * the animation keeps them private. The tests expect 0, 1 or -1, where the sign gives the
     * direction.
     */
    private float[] slide(int view) {
        Animation animation = activity.findViewById(view).getAnimation();
        return new float[] {ReflectionHelpers.getField(animation, "mFromXValue"), ReflectionHelpers.getField(animation, "mToXValue")};
    }

    @Test
    public void tabsSlideTowardsTheTabChosen() throws Exception {
        openSettings();
        // Going from the first tab to tab 2, the profile page slides out to the left and the PIN
        // page comes in from the right.
        activity.tabHost.setCurrentTab(2);
        assertArrayEquals(new float[] {0f, -1f}, slide(R.id.profile), 0f);
        assertArrayEquals(new float[] {1f, 0f}, slide(R.id.pin), 0f);

        // Going back to tab 1, the direction reverses: the PIN page leaves to the right and the
        // password page enters from the left.
        activity.tabHost.setCurrentTab(1);
        assertArrayEquals(new float[] {0f, 1f}, slide(R.id.pin), 0f);
        assertArrayEquals(new float[] {-1f, 0f}, slide(R.id.password), 0f);
    }
}
