/*
 * Covers MainActivity as the home screen: the drawer header, balance and product grid, the cached
 * product list and banner carousel, drawer navigation, the header toggle between menu groups, and
 * the routes to LoginActivity when no user is cached, the token is refused or the user logs out.
 * Cache entries are JSON objects with a data string and a saved time in epoch seconds, so tests
 * seed or inspect them with AppUtil to steer whether the activity fetches. Intents started while
 * loading are drained with next() before the one under test is read.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Map;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import id.pritevio.data.AppUtil;

public class MainActivityTest extends AppTestBase {

    /**
     * A one-product answer unlike the server's three, so the grid count shows whether the cache or
     * the server was used.
     */
    private static final String OTHER_PRODUCTS =
            "{\"success\":true,\"results\":[{\"id\":\"9\",\"nama\":\"Voucher Game\",\"image\":\"/images/game.png\"}]}";

    private MainActivity home() throws Exception {
        signIn();
        return open(MainActivity.class);
    }

    private static String gridName(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.listProduk);
        // Grid items are maps, and the name is read under the key nama.
        return String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(position)).get("nama"));
    }

    private void cacheProducts(long saved) throws Exception {
        // The data value is stored as a JSON string rather than a nested object, the same shape
        // the activity writes and the first test reads back with getString.
        AppUtil.writeCachedValue(app, "produk", new JSONObject().put("data", OTHER_PRODUCTS).put("saved", saved).toString());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void showsNameBalanceAndCachesTheProducts() throws Exception {
        MainActivity activity = home();
        assertEquals("Budi Santoso", ((TextView) activity.findViewById(R.id.navHeaderName)).getText().toString());
        // The balance of 500000 is shown with a dot between thousands.
        assertEquals("Rp 500.000", ((TextView) activity.findViewById(R.id.saldo)).getText().toString());
        assertEquals(3, ((GridView) activity.findViewById(R.id.listProduk)).getCount());
        assertEquals("PLN Token", gridName(activity, 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainContent).getVisibility());
        JSONObject cached = new JSONObject(AppUtil.readCachedValue(app, "produk"));
        assertEquals(3, new JSONObject(cached.getString("data")).getJSONArray("results").length());
        // The fetched list was written back with a saved time from this run, less than a minute
        // old.
        assertTrue(now() - cached.getLong("saved") < 60);
    }

    @Test
    public void freshCacheIsShownWithoutAsking() throws Exception {
        // 7000 seconds old is still used while 7300 is fetched again, so the refresh limit lies
        // between the two.
        cacheProducts(now() - 7000);
        MainActivity activity = home();
        assertEquals(1, ((GridView) activity.findViewById(R.id.listProduk)).getCount());
        assertEquals("Voucher Game", gridName(activity, 0));
    }

    @Test
    public void staleCacheIsFetchedAgain() throws Exception {
        cacheProducts(now() - 7300);
        MainActivity activity = home();
        assertEquals(3, ((GridView) activity.findViewById(R.id.listProduk)).getCount());
        assertTrue(now() - new JSONObject(AppUtil.readCachedValue(app, "produk")).getLong("saved") < 60);
    }

    @Test
    public void bannerClickOpensItsLink() throws Exception {
        String answer = HttpRequest.post(shop.baseUrl() + "/api/main/get-banners").body();
        // Seeding the banner cache with the server's own answer and the current time makes the
        // carousel appear on open.
        AppUtil.writeCachedValue(app, "banners", new JSONObject().put("data", answer).put("saved", now()).toString());
        MainActivity activity = home();
        View carousel = activity.findViewById(R.id.carouselView);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) carousel).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // Drains every intent started while opening, so the next read returns only the click's.
        while (next() != null) { }
        pager.getChildAt(1).performClick();
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(shop.baseUrl() + "/blog/token-listrik", web.getStringExtra("url"));
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        MainActivity activity = home();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_profile, R.id.nav_riwayat_transaksi, R.id.nav_mutasi_saldo, R.id.nav_notification,
                R.id.nav_deposit, R.id.nav_faq, R.id.nav_tos, R.id.nav_testimonial, R.id.nav_contact_us};
        Class<?>[] screens = {ProfileActivity.class, RiwayatTransaksiActivity.class, MutasiSaldoActivity.class,
                NotificationActivity.class, DepositActivity.class, FaqActivity.class, TosActivity.class,
                TestimonialActivity.class, ContactUsActivity.class};
        while (next() != null) { }
        for (int i = 0; i < items.length; i++) {
            // Each of the nine items is handled, returning true, and starts the screen paired with
            // it at the same index in the two arrays.
            assertTrue(activity.onNavigationItemSelected(menu.findItem(items[i])));
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        // These two items open WebViewActivity at the base URL plus their path.
        String[] pages = {"blog", "harga"};
        int[] pageItems = {R.id.nav_blog, R.id.nav_harga};
        for (int i = 0; i < pages.length; i++) {
            activity.onNavigationItemSelected(menu.findItem(pageItems[i]));
            Intent web = next();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(shop.baseUrl() + "/" + pages[i], web.getStringExtra("url"));
        }
    }

    @Test
    public void headerToggleSwapsMenuGroups() throws Exception {
        MainActivity activity = home();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        View toggle = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navUserAction);
        // The first press shows the logout group and hides the main items; the second press
        // reverses it.
        toggle.performClick();
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_blog).isVisible());
        assertFalse(menu.findItem(R.id.nav_contact_us).isVisible());
        toggle.performClick();
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertTrue(menu.findItem(R.id.nav_faq).isVisible());
        assertTrue(menu.findItem(R.id.nav_testimonial).isVisible());
    }

    @Test
    public void firstStartWithoutUserOpensLogin() throws Exception {
        // No user is cached here, since signIn is not called.
        open(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Job 15: any refusal other than verification logs out. */
    @Test
    public void refusedTokenLogsOut() throws Exception {
        // The cached user keeps its other fields but carries a token the server rejects.
        AppUtil.writeCachedValue(app, "user", USER.replace("budi-seed-token", "wrong-token"));
        MainActivity activity = open(MainActivity.class);
        assertEquals(activity.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        // The user file is removed from app storage, not just emptied.
        assertFalse(app.getFileStreamPath("user.txt").exists());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutClearsUserAndOpensLogin() throws Exception {
        MainActivity activity = home();
        while (next() != null) { }
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_logout));
        // Logout clears the product cache as well as the user.
        assertEquals("", AppUtil.readCachedValue(app, "user"));
        assertEquals("", AppUtil.readCachedValue(app, "produk"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
