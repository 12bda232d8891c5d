/*
 * Drives DepositActivity for the signed-in user against the shop server: the paged deposit
 * history, the add-deposit dialog with its amount and payment checks, and the cached deposit
 * terms. The helpers always read the newest dialog, so each form call works on whichever dialog
 * opened last. Assertions on loaded data come after settle(), and intents the activity started are
 * read back one by one with next().
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import id.pritevio.data.AppUtil;

public class DepositActivityTest extends AppTestBase {

    private DepositActivity openDeposits(Intent intent) throws Exception {
        signIn();
        return open(DepositActivity.class, intent);
    }

    /**
     * Returns the newest dialog shown, so it must be called while the deposit form is the latest
     * one.
     */
    private static AlertDialog form() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String terms() {
        return ((TextView) form().findViewById(R.id.terms)).getText().toString();
    }

    /** Types the amount, picks the payment (0 is the placeholder) and presses Kirim. */
    private static void send(String amount, int payment) throws Exception {
        AlertDialog form = form();
        ((EditText) form.findViewById(R.id.jumlah)).setText(amount);
        ((Spinner) form.findViewById(R.id.pembayaran)).setSelection(payment);
        // The first settle runs pending work from typing and selecting before the click; the
        // second lets the click's result arrive before callers assert.
        settle();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String rowText(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // RecyclerView gives a null holder for a row that is not laid out, so the row must be on
        // screen before it is read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private void cacheTerms(long savedAt, int min, int max) throws Exception {
        // The cache entry holds a data object with min, max, multiple and payments, plus saved in
        // epoch seconds, which the freshness check compares with the current time.
        JSONObject terms = new JSONObject().put("min", min).put("max", max).put("multiple", 1000)
                .put("payments", new org.json.JSONArray().put(new JSONObject().put("id", "1").put("nama", "Transfer Bank BCA")));
        AppUtil.writeCachedValue(app, "deposit_payments", new JSONObject().put("data", terms).put("saved", savedAt).toString());
    }

    @Test
    public void historyPagesInOnScroll() throws Exception {
        DepositActivity activity = openDeposits(new Intent());
        // The first page holds ten rows, and row 0 carries status CL.
        assertEquals(10, activity.adapter.getItemCount());
        assertEquals("CL", rowText(activity, 0, R.id.tvStatus));
        RiwayatTransaksiActivityTest.scrollToEnd(activity.findViewById(R.id.recycleView));
        // Scrolling to the end appends a null placeholder at index 10; after settle the list grows
        // from 10 to 12 and no null is left.
        assertNull(activity.items.get(10));
        settle();
        assertEquals(12, activity.adapter.getItemCount());
        assertFalse(activity.items.contains(null));
    }

    @Test
    public void depositFromTheFormOpensItsPage() throws Exception {
        DepositActivity activity = openDeposits(new Intent());
        activity.findViewById(R.id.fab).performClick();
        settle();
        // Position 1 is the first real method after the placeholder, and 50000 lies inside the
        // 10000 to 5000000 bounds the server reports.
        send("50000", 1);
        assertEquals("Deposit berhasil ditambahkan", ShadowToast.getTextOfLatestToast());
        Intent page = next(); // started last, so met first
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        Intent again = next();
        assertEquals(DepositActivity.class.getName(), again.getComponent().getClassName());
        // Deposit 13 is the one just created; the server's newest deposit before it is 12, as the
        // bounds test shows.
        assertTrue(page.getStringExtra("url").endsWith("akun/deposit/view/13"));

        // Reopening from the second intent reloads the history, whose first row is now the new
        // deposit with status WP.
        DepositActivity reopened = open(DepositActivity.class, again);
        assertEquals("50000", rowText(reopened, 0, R.id.tvJumlah));
        assertEquals("Transfer Bank BCA", rowText(reopened, 0, R.id.tvPembayaran));
        assertEquals("WP", rowText(reopened, 0, R.id.tvStatus));
    }

    @Test
    public void formRefusesAmountOutOfBoundsAndMissingPayment() throws Exception {
        // The depositForm extra opens the dialog at once, so the first attempt needs no FAB click.
        DepositActivity activity = openDeposits(new Intent().putExtra("depositForm", true));
        // 9999 is one below the minimum 10000 and 5000001 one above the maximum 5000000; the FAB
        // is pressed before each later try so a fresh form is the latest dialog.
        send("9999", 1);
        assertEquals("Jumlah deposit tidak benar", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on the first refusal's toast.
        ShadowToast.reset();
        activity.findViewById(R.id.fab).performClick();
        send("5000001", 1);
        assertEquals("Jumlah deposit tidak benar", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fab).performClick();
        send("10000", 0);
        assertEquals("Silakan pilih metode pembayaran", ShadowToast.getTextOfLatestToast());

        // No intent was started and the newest deposit on the server is still 12, so none of the
        // three attempts created one.
        assertNull(next());
        String history = HttpRequest.post(shop.baseUrl() + "/api/main/history-deposit").form("auth_username", "budi")
                .form("auth_token", "budi-seed-token").form("page", 1).body();
        assertEquals(12, new JSONObject(history).getJSONArray("results").getJSONObject(0).getInt("id"));
    }

    @Test
    public void termsCacheIsUsedWithinTheHourAndRefetchedWhenOlder() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Saved 60 seconds ago, within the hour, so the cached 20000 to 30000 terms are shown
        // without a request.
        cacheTerms(now - 60, 20000, 30000);
        DepositActivity activity = openDeposits(new Intent());
        activity.findViewById(R.id.fab).performClick(); // no settle: no request is awaited
        assertEquals("Minimal 20000, maksimal 30000 dan harus kelipatan 1000", terms());
        form().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // 3601 seconds is one second past the hour, so the terms are fetched again and the
        // server's 10000 to 5000000 replace the cached ones.
        cacheTerms(now - 3601, 20000, 30000);
        activity.findViewById(R.id.fab).performClick();
        settle();
        assertEquals("Minimal 10000, maksimal 5000000 dan harus kelipatan 1000", terms());
        JSONObject cached = new JSONObject(AppUtil.readCachedValue(app, "deposit_payments"));
        // The refetch rewrote the cache with a saved time from this run and the server's maximum.
        assertTrue(cached.getLong("saved") >= now);
        assertEquals(5000000, cached.getJSONObject("data").getInt("max"));
    }
}
