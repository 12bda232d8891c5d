/*
 * Robolectric tests that open the web page screen with a "url" extra and check, through the
 * WebView shadow, which address it loads, how its WebViewClient routes tapped links and how back
 * presses move through page history. A last test starts the contact, FAQ and terms screens and
 * checks that each hands its page to the web screen and closes. The inherited open() starts an
 * activity, signIn() sets up a signed-in user, and next() returns the next intent the app started
 * or null when there is none. Assertions on next() therefore follow the order in which the code
 * under test starts screens.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import org.junit.Test;

import id.pritevio.data.AppUtil;
import shopstub.StartApp;

public class WebViewActivityTest extends AppTestBase {

    /**
     * Opens the web screen the way other screens do, with the target address in the "url" extra.
     */
    private WebViewActivity page(String url) throws Exception {
        return open(WebViewActivity.class, new Intent().putExtra("url", url));
    }

    private String loaded(WebViewActivity activity) {
        // The address the activity last asked its WebView to load, read from the Robolectric
        // shadow, so no page is actually fetched.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void shopPageOpensThroughAutologinOnlyWhenSignedIn() throws Exception {
        String url = shop.baseUrl() + "/akun/deposit?id=5";
        assertEquals(url, loaded(page(url)));
        // An empty cached "user" must still count as signed out, so the shop page loads unchanged.
        AppUtil.writeCachedValue(app, "user", "");
        assertEquals(url, loaded(page(url)));

        signIn();
        // Once signed in, a shop page is loaded through the autologin call: the whole page address
        // goes into redirect, encoded with Uri.encode, followed by the user's name and token.
        assertEquals(shop.baseUrl() + "/api/main/autologin?redirect=" + Uri.encode(url)
                + "&auth_username=budi&auth_token=budi-seed-token", loaded(page(url)));
        // Pages outside the shop's base address load as given, even when signed in.
        assertEquals("https://example.org/promo", loaded(page("https://example.org/promo")));
    }

    @Test
    public void linksOpenTheirScreensOrLeaveTheApp() throws Exception {
        WebViewActivity activity = page(shop.baseUrl() + "/blog/promo-pulsa");
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        String[][] screens = {
            {"http://127.0.0.1/user/login", LoginActivity.class.getName()},
            {"http://127.0.0.1/user/forgot-password", LupaSandiActivity.class.getName()},
            {"http://127.0.0.1/faq", FaqActivity.class.getName()},
        };
        for (String[] screen : screens) {
            // Returning true means the WebView does not load the link itself, and the screen must
            // have started the matching activity instead.
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, screen[0]));
            assertEquals(screen[1], next().getComponent().getClassName());
        }
        // Other shop pages stay inside the WebView: false is returned and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://127.0.0.1/harga"));
        assertNull(next());

        // A link to another site is taken away from the WebView and handed to the system as an
        // ACTION_VIEW intent carrying the same address.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://example.org/promo"));
        Intent away = next();
        assertEquals(Intent.ACTION_VIEW, away.getAction());
        assertEquals("https://example.org/promo", away.getDataString());
    }

    @Test
    public void backWalksThePageHistoryBeforeLeaving() throws Exception {
        WebViewActivity activity = page(shop.baseUrl() + "/faq");
        // While the page has history, back calls goBack once and keeps the screen open; without
        // history, back closes it.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactFaqAndTermsOpenTheirPagesAndFinish() throws Exception {
        // The trxID and pesan extras must come out as the trx_id and pesan query parameters, with
        // the space encoded as %20.
        Intent contact = new Intent(app, ContactUsActivity.class).putExtra("trxID", "113").putExtra("pesan", "Saldo belum masuk");
        Object[][] screens = {
            {contact, "/contact_us?trx_id=113&pesan=Saldo%20belum%20masuk"},
            {new Intent(app, FaqActivity.class), "/faq"},
            {new Intent(app, TosActivity.class), "/tos"},
        };
        for (Object[] screen : screens) {
            // Each screen must start the web screen with its page address and finish itself at
            // once.
            Activity activity = StartApp.launch((Intent) screen[0]);
            Intent web = next();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(shop.baseUrl() + screen[1], web.getStringExtra("url"));
            assertTrue(activity.isFinishing());
        }
    }
}
