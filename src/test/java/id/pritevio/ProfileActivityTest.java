/*
 * Checks the profile screen against the seed account: the fields it shows, the account JSON it
 * caches under "profile", the Snackbar on the floating button that only a verified account gets,
 * and each overflow menu entry, including logout.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.zeireload.app.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

import id.pritevio.data.AppUtil;

public class ProfileActivityTest extends AppTestBase {

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndCachesIt() throws Exception {
        signIn();
        ProfileActivity activity = open(ProfileActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profileLayout).getVisibility());
        assertEquals("Budi Santoso", text(activity, R.id.name));
        assertEquals("budi", text(activity, R.id.username));
        assertEquals("budi@example.com", text(activity, R.id.email));
        assertEquals("081234567890", text(activity, R.id.phone));
        assertEquals("Rp 500.000", text(activity, R.id.balance));
        assertEquals("Jl. Melati No. 5, Bandung", text(activity, R.id.location));
        // The cache holds the whole account object, including the status and security "data"
        // fields that the settings screen later reads.
        JSONObject cached = new JSONObject(AppUtil.readCachedValue(app, "profile"));
        assertEquals("Terverifikasi", cached.getString("status"));
        assertEquals("email", cached.getJSONObject("data").getString("otp"));
    }

    @Test
    public void onlyAVerifiedAccountGetsTheVerifiedSnackbar() throws Exception {
        signIn();
        ProfileActivity budi = open(ProfileActivity.class);
        budi.findViewById(R.id.fab).performClick();
        // Runs the posted work so the Snackbar is in the window; the text search must then find
        // exactly one view carrying the verified message.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        budi.getWindow().getDecorView().findViewsWithText(found, budi.getString(R.string.akun_sudah_terverifikasi), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // Switching the cached session to the unverified second seed user; the new activity loads
        // that account.
        AppUtil.writeCachedValue(app, "user", "{\"username\":\"sari\",\"token\":\"sari-seed-token\",\"name\":\"Sari\"}");
        ProfileActivity sari = open(ProfileActivity.class);
        assertEquals("sari", text(sari, R.id.username));
        // performClick returns false when a view has no click listener, so the unverified
        // account's button has none.
        assertFalse(sari.findViewById(R.id.fab).performClick());
    }

    @Test
    public void menuEntriesOpenTheirScreensAndLogoutSignsOut() throws Exception {
        signIn();
        ProfileActivity activity = open(ProfileActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu button opens the toolbar's overflow; settle lets it show before the items are
        // driven.
        activity.findViewById(R.id.menu_btn).performClick();
        settle();
        assertTrue(toolbar.isOverflowMenuShowing());
        Menu menu = toolbar.getMenu();
        // Each row holds a menu id, the screen it must open, and for web view entries the path
        // appended to the shop's base URL, or null otherwise.
        Object[][] screens = {
            {R.id.action_riwayat, RiwayatTransaksiActivity.class, null},
            {R.id.action_deposit, DepositActivity.class, null},
            {R.id.action_mutasi, MutasiSaldoActivity.class, null},
            {R.id.action_notifikasi, NotificationActivity.class, null},
            {R.id.action_pengaturan, PengaturanProfileActivity.class, null},
            {R.id.action_telegramtrx, WebViewActivity.class, "/akun/telegramtrx"},
            {R.id.action_smstrx, WebViewActivity.class, "/akun/smstrx"},
            {R.id.action_verifikasi, WebViewActivity.class, "/akun/verifikasi"},
        };
        for (Object[] screen : screens) {
            assertTrue(menu.performIdentifierAction((Integer) screen[0], 0));
            Intent intent = next();
            assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            if (screen[2] != null) {
                assertEquals(shop.baseUrl() + screen[2], intent.getStringExtra("url"));
            }
        }
        // Opening the other screens leaves the profile open; only logout finishes it.
        assertFalse(activity.isFinishing());

        menu.performIdentifierAction(R.id.action_logout, 0);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // Logout clears both the user and profile caches and sends the app to login.
        assertEquals("", AppUtil.readCachedValue(app, "user"));
        assertEquals("", AppUtil.readCachedValue(app, "profile"));
        assertTrue(activity.isFinishing());
    }
}
