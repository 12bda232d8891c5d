/*
 * Drives the order screen under Robolectric against the shop server that AppTestBase provides.
 * Each test signs in, opens OrderActivity with a product id extra, types a phone number, picks
 * spinner entries and submits through the confirm dialog. Every Snackbar text is recorded as it
 * appears in the coordinator layout, so a test can check the latest refusal. Results are checked
 * in three places: the next started intent, the server's own records (read with direct form posts
 * using the seed credentials), and the values AppUtil caches. The last three tests cover how the
 * phone prefix preselects a provider.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import id.pritevio.data.AppUtil;

public class OrderActivityTest extends AppTestBase {

    /** Texts of the Snackbars shown; settle() runs the clock past their display time. */
    private final List<String> snackbars = new ArrayList<>();

    /**
     * The listener must be set before the test acts, because a Snackbar shown earlier is never
     * recorded. Returns the same activity so it can wrap open() directly.
     */
    private OrderActivity watch(OrderActivity activity) {
        activity.coordinatorLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // The search covers only the added child's subtree, so it returns null for every
                // child that is not a Snackbar, and those children are skipped.
                TextView text = child.findViewById(R.id.snackbar_text);
                if (text != null) {
                    snackbars.add(text.getText().toString());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return activity;
    }

    /** The order screen for a product of the seed ("1" Pulsa, "3" PLN Token). */
    private OrderActivity order(String productId) throws Exception {
        // Wrapping open() in watch() means recording starts before any typing or clicking.
        return watch(open(OrderActivity.class, new Intent().putExtra("productID", productId).putExtra("productName", "x")));
    }

    /**
     * Appends one character at a time so the text watcher sees each length along the way. For
     * example, "0815" arrives as 1, 2, 3 and then 4 digits. The four-digit crossing tests depend
     * on this.
     */
    private static void type(OrderActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.phoneInput.append(String.valueOf(c));
        }
    }

    private static void choose(OrderActivity activity, int spinner, int position) throws Exception {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Lets the selection listener, and whatever work it starts, finish before the caller
        // asserts.
        settle();
    }

    /** Clicks submit, then the confirm dialog's positive button (payment 0 is Saldo). */
    private static void submitAndConfirm(OrderActivity activity) throws Exception {
        submitAndConfirm(activity, 0);
    }

    /** Clicks submit, picks the dialog's payment (a position among enabled payments), then confirms. */
    private static void submitAndConfirm(OrderActivity activity, int payment) throws Exception {
        activity.submitButton.performClick();
        settle();
        // The dialog the submit click opened; tests that want no dialog check that the latest
        // dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.payment)).setSelection(payment);
        settle();
        // Each settle lets the step before it finish: the dialog appearing, the payment choice,
        // and the order request after confirming.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String snackbar() {
        // Returns null when no Snackbar was shown, so an assertEquals against an expected text
        // fails instead of throwing.
        return snackbars.isEmpty() ? null : snackbars.get(snackbars.size() - 1);
    }

    private static int provider(OrderActivity activity) {
        // Position 0 is what these tests read as "no provider preselected".
        return ((Spinner) activity.findViewById(R.id.provider)).getSelectedItemPosition();
    }

    private OrderActivity pulsa() throws Exception {
        signIn();
        return order("1");
    }

    /**
     * Calls the shop API directly as the seed user, bypassing the app. The form varargs are read
     * as name/value pairs, so an odd count throws at the last name. For example,
     * post("/api/main/transaction-details", "id", "115") adds one extra field, id=115.
     */
    private String post(String path, String... form) {
        HttpRequest request = HttpRequest.post(shop.baseUrl() + path).form("auth_username", "budi").form("auth_token", "budi-seed-token");
        for (int i = 0; i < form.length; i += 2) {
            request.form(form[i], form[i + 1]);
        }
        return request.body();
    }

    @Test
    public void productClickOpensOrderScreen() throws Exception {
        signIn();
        MainActivity home = open(MainActivity.class);
        // Drains the intents queued so far, so the next next() returns the one the grid click
        // starts.
        while (next() != null) { }
        GridView grid = home.findViewById(R.id.listProduk);
        // Grid position 2 is the seed product with id "3", as the assertions below confirm.
        grid.performItemClick(null, 2, 2);
        Intent intent = next();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("productID"));
        assertEquals("PLN Token", intent.getStringExtra("productName"));
        OrderActivity activity = open(OrderActivity.class, intent);
        assertEquals(View.VISIBLE, activity.orderLayout.getVisibility());
        assertEquals("PLN", ((Spinner) activity.findViewById(R.id.provider)).getSelectedItem());
        // A product with a customer id asks for it through this field; the pulsa product (id "1")
        // leaves the field unused.
        assertEquals("ID Pelanggan", activity.customerIdView.getHint().toString());
    }

    @Test
    public void typedNumberPreselectsItsOperator() throws Exception {
        OrderActivity activity = pulsa();
        type(activity, "0815");
        settle();
        assertEquals("Indosat", ((Spinner) activity.findViewById(R.id.provider)).getSelectedItem());
        assertEquals(View.VISIBLE, activity.voucherLayout.getVisibility());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.voucher)).getCount());
    }

    @Test
    public void chosenVoucherShowsItsPrice() throws Exception {
        OrderActivity activity = pulsa();
        type(activity, "081234567890");
        settle();
        // Picking a voucher shows its price, and position 0 hides it again, so position 0 carries
        // no voucher.
        choose(activity, R.id.voucher, 2);
        assertEquals(View.VISIBLE, activity.priceLayout.getVisibility());
        assertEquals("26000", activity.priceText.getText().toString());
        choose(activity, R.id.voucher, 0);
        assertEquals(View.GONE, activity.priceLayout.getVisibility());
    }

    @Test
    public void wrongLengthIsRefused() throws Exception {
        OrderActivity activity = pulsa();
        // One number is too short (7 digits) and one is too long (14 digits). Each must produce
        // the length Snackbar and no confirm dialog.
        for (String phone : new String[] {"0812345", "08123456789012"}) {
            // Clearing the list makes snackbar() report only this round's message.
            snackbars.clear();
            activity.phoneInput.setText(phone);
            activity.submitButton.performClick();
            settle();
            assertEquals(activity.getString(R.string.error_hp_length), snackbar());
            // Fails both when no dialog exists and when the latest dialog is some other kind.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        }
    }

    @Test
    public void missingCustomerIdIsRefused() throws Exception {
        signIn();
        // Product "3" needs a customer id, which this test leaves empty while the phone number is
        // valid.
        OrderActivity activity = order("3");
        type(activity, "081234567890");
        activity.submitButton.performClick();
        settle();
        assertEquals("ID Pelanggan dibutuhkan", snackbar());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void confirmedOrderOpensItsDetailAfterCron() throws Exception {
        OrderActivity activity = pulsa();
        type(activity, "081234567890");
        settle();
        choose(activity, R.id.voucher, 1);
        // Drains earlier intents so the first next() after confirming is the detail screen.
        while (next() != null) { }
        submitAndConfirm(activity);
        Intent detail = next();
        assertEquals(DetailTransaksiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("115", detail.getStringExtra("trxID"));
        // A confirmed order hands over to the detail screen and finishes the order screen.
        assertTrue(activity.isFinishing());
        JSONObject trx = new JSONObject(post("/api/main/transaction-details", "id", "115")).getJSONObject("results");
        assertEquals("SUKSES", trx.getJSONObject("status").getString("code"));
        assertEquals("081234567890", trx.getString("phone"));
        // ProfileActivityTest shows the seed balance as Rp 500.000, so this voucher cost Rp
        // 11.500.
        assertEquals("Rp 488.500", new JSONObject(post("/api/main/account")).getJSONObject("results").getString("balance_str"));

        // The dialog offers enabled payments only (Saldo, BCA); the disabled Mandiri sits between them in the list.
        activity = pulsa();
        type(activity, "081234567890");
        settle();
        choose(activity, R.id.voucher, 1);
        // Position 1 counts only the enabled payments, so it selects the bank transfer even though
        // a disabled entry sits between the two in the full list.
        submitAndConfirm(activity, 1);
        DetailTransaksiActivity shown = open(DetailTransaksiActivity.class, next());
        // Unlike the Saldo order above, the bank transfer order is still pending, and the detail
        // screen shows the bank name and account number.
        assertEquals("TERTUNDA", ((TextView) shown.findViewById(R.id.status)).getText().toString());
        assertEquals("Transfer Bank BCA", ((TextView) shown.findViewById(R.id.namaPayment)).getText().toString());
        assertEquals("1234567890", ((TextView) shown.findViewById(R.id.nomorRek)).getText().toString());
    }

    @Test
    public void orderPastTheBalanceIsRefused() throws Exception {
        OrderActivity activity = pulsa();
        type(activity, "081234567890");
        settle();
        // Voucher position 3 costs more than the seed balance, so the server refuses the order.
        choose(activity, R.id.voucher, 3);
        submitAndConfirm(activity);
        assertEquals("Saldo tidak mencukupi", snackbar());
        // On refusal the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refreshDropsTheCachesAndRestarts() throws Exception {
        OrderActivity activity = pulsa();
        // Confirms that opening the screen filled the validators cache, so the empty checks below
        // prove the refresh cleared it.
        assertFalse(AppUtil.readCachedValue(app, "validators").isEmpty());
        while (next() != null) { }
        MenuBuilder menu = (MenuBuilder) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem refresh = menu.getItem(0);
        assertEquals("Refresh", refresh.getTitle().toString());
        // Runs the menu item as a tap would.
        menu.performItemAction(refresh, 0);
        for (String cache : new String[] {"vouchers", "order_payments", "validators"}) {
            assertEquals("", AppUtil.readCachedValue(app, cache));
        }
        // The refresh finishes this screen and restarts it for the same product id.
        assertTrue(activity.isFinishing());
        Intent again = next();
        assertEquals(OrderActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1", again.getStringExtra("productID"));
    }

    @Test
    public void vouchersCachedWithoutPaymentsAreFetchedAgainOnRetry() throws Exception {
        pulsa();
        // Deleting these two files leaves the vouchers cached while the payments and validators
        // are missing.
        app.deleteFile("order_payments.txt");
        app.deleteFile("validators.txt");
        OrderActivity activity = order("1");
        Thread.sleep(3500); // RetryTask's timer
        // After the wait, settle lets the retried fetch deliver its result; it refills the
        // payments cache and makes prefix matching work again.
        settle();
        assertFalse(AppUtil.readCachedValue(app, "order_payments").isEmpty());
        type(activity, "0815");
        settle();
        assertEquals("Indosat", ((Spinner) activity.findViewById(R.id.provider)).getSelectedItem());
    }

    /** Job 15: a refusal for verification opens the verification page. */
    @Test
    public void unverifiedOrderOpensVerificationPage() throws Exception {
        // Puts the second seed user's session straight into the cache instead of calling signIn();
        // the server refuses this account's orders until it is verified.
        AppUtil.writeCachedValue(app, "user", "{\"username\":\"sari\",\"token\":\"sari-seed-token\",\"name\":\"Sari\"}");
        OrderActivity activity = order("1");
        type(activity, "081234567890");
        settle();
        choose(activity, R.id.voucher, 1);
        while (next() != null) { }
        submitAndConfirm(activity);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("akun/verifikasi"));
        // The refusal leaves the user cache in place, so the session survives the redirect to the
        // verification page.
        assertFalse(AppUtil.readCachedValue(app, "user").isEmpty());
    }

    // ---- PhonePrefixWatcher ----

    @Test
    public void fewerThanFourDigitsClearsThePreselection() throws Exception {
        OrderActivity activity = pulsa();
        type(activity, "0812");
        settle();
        assertEquals(1, provider(activity));
        // Deleting the fourth character leaves "081", which is under four digits, so the
        // preselection returns to position 0 and the voucher section hides.
        activity.phoneInput.getText().delete(3, 4);
        settle();
        assertEquals(0, provider(activity));
        assertEquals(View.GONE, activity.voucherLayout.getVisibility());
    }

    @Test
    public void prefixOfTwoProvidersPreselectsNothing() throws Exception {
        OrderActivity activity = pulsa();
        // Both patterns match "0812" and each names a different operator; with two providers
        // claiming the prefix, nothing is preselected.
        activity.validators = new JSONArray("[{\"regex\":\"/^0812/\",\"operator\":[\"1\"]},"
                + "{\"regex\":\"/^08/\",\"operator\":[\"2\"]}]");
        type(activity, "0812");
        settle();
        assertEquals(0, provider(activity));
    }

    @Test
    public void prefixIsMatchedOnceWhenCrossingFourDigits() throws Exception {
        OrderActivity activity = pulsa();
        type(activity, "0815");
        settle();
        // A provider picked by hand must survive a fifth digit, because matching runs only when
        // the length crosses four.
        choose(activity, R.id.provider, 1);
        type(activity, "5");
        settle();
        assertEquals(1, provider(activity));
        // A number pasted over it is matched again.
        activity.phoneInput.setText("08561234");
        settle();
        assertEquals("Indosat", ((Spinner) activity.findViewById(R.id.provider)).getSelectedItem());
    }
}
