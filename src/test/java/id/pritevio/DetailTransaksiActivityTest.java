/*
 * Exercises DetailTransaksiActivity for a signed-in user: the fields and toolbar menu shown for a
 * finished transaction, cancelling a waiting one, printing a receipt through an external printer
 * app, filing a complaint and sending a testimonial, plus the static wrapText that lays out
 * receipt lines. Menu actions are run through the toolbar menu and dialog buttons are pressed on
 * the latest dialog, each followed by settle() so the server's reply is handled before asserting.
 * Server state is checked with direct HTTP calls made as the seeded user.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTransaksiActivityTest extends AppTestBase {

    private DetailTransaksiActivity openDetail(String trxId) throws Exception {
        signIn();
        return openDetail(new Intent().putExtra("trxID", trxId));
    }

    /**
     * Takes an intent so a test can reopen the activity from an intent it started itself, as the
     * testimonial test does.
     */
    private DetailTransaksiActivity openDetail(Intent intent) throws Exception {
        return open(DetailTransaksiActivity.class, intent);
    }

    /** The options menu the toolbar shows. */
    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void select(Activity activity, int itemId) throws Exception {
        // Runs the item as if tapped, then settles so any request it starts is answered.
        menu(activity).performIdentifierAction(itemId, 0);
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JSONObject details(String trxId) throws Exception {
        // Reads the transaction straight from the server, outside the app, to confirm what the app
        // changed there.
        return new JSONObject(HttpRequest.post(shop.baseUrl() + "/api/main/transaction-details")
                .form("auth_username", "budi").form("auth_token", "budi-seed-token").form("id", trxId).body())
                .getJSONObject("results");
    }

    /** The button of the dialog on top; clicking it as a user would. */
    private static void press(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    @Test
    public void showsFieldsStatusAndTestimonial() throws Exception {
        // Transaction 103 is a successful token purchase that already has a testimonial, so cancel
        // and testimonial are hidden and print is shown.
        DetailTransaksiActivity activity = openDetail("103");
        assertEquals("PLN Token", text(activity, R.id.produk));
        assertEquals("PLN", text(activity, R.id.provider));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.idPlgnContainer).getVisibility());
        assertEquals("ID Pelanggan", text(activity, R.id.idPlgnLabel));
        assertEquals("14123456789", text(activity, R.id.idPlgn));
        assertEquals("10334567890", text(activity, R.id.sn));
        assertEquals("SUKSES", text(activity, R.id.status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.testimonial).getVisibility());
        assertEquals("Token PLN cepat masuk, terima kasih.", text(activity, R.id.tvPesan));
        Menu menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_batal).isVisible());
        assertTrue(menu.findItem(R.id.action_print).isVisible());
        assertFalse(menu.findItem(R.id.action_testimonial).isVisible());
    }

    @Test
    public void cancellingWaitingTransferOpensHistory() throws Exception {
        // Payment 2 creates an order that can still be cancelled, so the cancel action appears at
        // menu index 1.
        String id = new JSONObject(HttpRequest.post(shop.baseUrl() + "/api/main/order")
                .form("auth_username", "budi").form("auth_token", "budi-seed-token")
                .form("voucher_id", "11").form("phone", "081234567890").form("payment", "2").body())
                .getJSONObject("results").getString("id");
        DetailTransaksiActivity activity = openDetail(id);
        assertEquals(R.id.action_batal, menu(activity).getItem(1).getItemId());
        assertTrue(menu(activity).getItem(1).isVisible());

        select(activity, R.id.action_batal);
        assertEquals("Transaksi #" + id + " berhasil dibatalkan", ShadowToast.getTextOfLatestToast());
        // After cancelling, the activity opens the history and finishes, and the server reports
        // the order as BATAL.
        assertEquals(RiwayatTransaksiActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("BATAL", details(id).getJSONObject("status").getString("code"));
    }

    @Test
    public void printSendsReceiptToPrinterAppElseOpensItsStorePage() throws Exception {
        DetailTransaksiActivity activity = openDetail("103");
        select(activity, R.id.action_print);
        // With no printer package installed, confirming the dialog opens the printer's store page
        // instead of printing.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=ru.a402d.rawbtprinter", next().getDataString());

        PackageInfo printer = new PackageInfo();
        printer.packageName = "ru.a402d.rawbtprinter";
        // Registering a package with the printer's name on the shadow package manager is enough
        // for the activity to treat the printer as installed.
        shadowOf(app.getPackageManager()).installPackage(printer);
        select(activity, R.id.action_print);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.harga)).setText("25000");
        // The price typed in the dialog appears on the receipt's HARGA line.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent receipt = next();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals("ru.a402d.rawbtprinter", receipt.getPackage());
        String data = receipt.getDataString();
        // Labels are padded to 11 characters and followed by ': ', so each value starts at column
        // 13, the width of the continuation indent wrapText uses.
        assertTrue(data, data.startsWith("rawbt:Budi Santoso\n"));
        assertTrue(data, data.contains("PRODUK     : PLN Token\n"));
        assertTrue(data, data.contains("ID PLGN    : 14123456789\n"));
        assertTrue(data, data.contains("SN         : 10334567890\n"));
        assertTrue(data, data.contains("HARGA      : 25000\n"));
    }

    @Test
    public void complaintOpensContactUsWithTransactionAndMessage() throws Exception {
        DetailTransaksiActivity activity = openDetail("103");
        // komplain1 is a preset complaint; its string travels as the pesan extra next to the
        // transaction id.
        select(activity, R.id.komplain1);
        Intent contact = next();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("103", contact.getStringExtra("trxID"));
        assertEquals(activity.getString(R.string.komplain1), contact.getStringExtra("pesan"));
    }

    @Test
    public void testimonialIsSentAndShownAfterReload() throws Exception {
        // Transaction 101 has no testimonial yet, so the testimonial action is visible.
        DetailTransaksiActivity activity = openDetail("101");
        assertTrue(menu(activity).findItem(R.id.action_testimonial).isVisible());
        select(activity, R.id.action_testimonial);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pesan)).setText("Pulsa masuk cepat.");
        press(AlertDialog.BUTTON_POSITIVE);
        // Sending finishes the activity and starts it again; opening that intent shows the new
        // testimonial and hides the action.
        assertTrue(activity.isFinishing());

        DetailTransaksiActivity reloaded = openDetail(next());
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.testimonial).getVisibility());
        assertEquals("Pulsa masuk cepat.", text(reloaded, R.id.tvPesan));
        assertFalse(menu(reloaded).findItem(R.id.action_testimonial).isVisible());
    }

    @Test
    public void emptyTestimonialIsRefused() throws Exception {
        DetailTransaksiActivity activity = openDetail("101");
        select(activity, R.id.action_testimonial);
        // An empty message gives an error toast, starts no screen and leaves the server's
        // testimonial null.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.error_empty_message), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertTrue(details("101").isNull("testimonial"));
    }

    @Test
    public void wrapTextCutsAtSpacesOrHardAndIndentsContinuations() {
        // Continuations begin on a new line with 13 spaces, lining up under the values that follow
        // a label and ': '.
        String indent = "\n             ";
        // Text within the width comes back unchanged: 9 characters against 19.
        assertEquals("PLN Token", DetailTransaksiActivity.wrapText("PLN Token", 19));
        assertEquals("ABC" + indent + "DEFG" + indent + "H IJ", DetailTransaksiActivity.wrapText("ABC DEFGH IJ", 5));
        // With no space to cut at, the 11 letters are split hard every 5 characters into pieces of
        // 5, 5 and 1.
        assertEquals("ABCDE" + indent + "FGHIJ" + indent + "K", DetailTransaksiActivity.wrapText("ABCDEFGHIJK", 5));
    }
}
