/*
 * Tests NotificationActivity for the signed-in user: the read filter chosen from the toolbar menu,
 * paging through all 21 notifications by scrolling, marking a notification read on click and
 * opening its target, and showing only the time for a date from today. Choosing a filter finishes
 * the activity and starts it again with a new intent, so the test opens that intent to see the
 * filtered list. Unread counts are checked directly on the server with status 0.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import id.pritevio.data.BannerItem;

public class NotificationActivityTest extends AppTestBase {

    private NotificationActivity list(Intent intent) throws Exception {
        signIn();
        return open(NotificationActivity.class, intent);
    }

    private static android.view.View row(NotificationActivity activity, int position) throws Exception {
        RecyclerView view = activity.findViewById(R.id.recycleView);
        // Scrolling and settling first ensures the row is bound, or its holder would be null.
        view.scrollToPosition(position);
        settle();
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView dateOf(NotificationActivity activity, int position) throws Exception {
        return row(activity, position).findViewById(R.id.tvTanggal);
    }

    private JSONArray unread() throws Exception {
        return new JSONObject(HttpRequest.post(shop.baseUrl() + "/api/main/get-notifications")
                .form("auth_username", "budi").form("auth_token", "budi-seed-token").form("status", 0).body())
                .getJSONArray("results");
    }

    @Test
    public void unreadFilterFromTheMenuListsTheSixUnreadAndIsDisabled() throws Exception {
        NotificationActivity all = list(new Intent());
        Menu menu = ((Toolbar) all.findViewById(R.id.toolbar)).getMenu();
        // On the unfiltered list the item at index 2 is disabled, as the active filter's item is
        // on the filtered list.
        assertFalse(menu.getItem(2).isEnabled());
        menu.performIdentifierAction(R.id.action_unread, 0);
        assertTrue(all.isFinishing());

        NotificationActivity unread = open(NotificationActivity.class, next());
        // Six notifications are unread, and each loaded item reports getIsActive false.
        assertEquals(6, unread.notifications.size());
        for (BannerItem item : unread.notifications) {
            assertFalse(item.getIsActive());
        }
        Menu filters = ((Toolbar) unread.findViewById(R.id.toolbar)).getMenu();
        assertFalse(filters.findItem(R.id.action_unread).isEnabled());
        assertTrue(filters.findItem(R.id.action_readed).isEnabled());
    }

    @Test
    public void scrollingToTheEndPagesInAllTwentyOne() throws Exception {
        NotificationActivity activity = list(new Intent());
        RecyclerView view = activity.findViewById(R.id.recycleView);
        assertEquals(10, activity.notifications.size());
        // Four scrolls to the last row are more than the pages need; afterwards all 21 are loaded,
        // the last titled 1, and hasMore is false.
        for (int i = 0; i < 4; i++) {
            view.scrollToPosition(activity.adapter.getItemCount() - 1);
            settle();
        }
        assertEquals(21, activity.notifications.size());
        assertEquals("1", activity.notifications.get(20).getTitle());
        assertFalse(activity.hasMore);
    }

    @Test
    public void clickMarksReadAndOpensTheDetailOrThePage() throws Exception {
        NotificationActivity activity = list(new Intent());
        // Row 3 is notification 18, unread, linked to transaction 113.
        android.view.View row = row(activity, 3);
        TextView date = row.findViewById(R.id.tvTanggal);
        // An unread row shows its date in bold; after the click the date takes the read colour and
        // the server counts 5 unread, down from 6.
        assertEquals(Typeface.BOLD, date.getTypeface().getStyle());
        row.findViewById(R.id.tvItem).performClick();
        settle();
        Intent detail = next();
        assertEquals(DetailTransaksiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("113", detail.getStringExtra("trxID"));
        assertEquals(Color.parseColor("#999999"), date.getCurrentTextColor());
        assertEquals(5, unread().length());

        // Row 0 is notification 21, linked to a deposit page.
        row(activity, 0).findViewById(R.id.tvItem).performClick();
        settle();
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // This row opens its page in the web view through a read link for notification 21,
        // dropping the unread count to 4.
        assertTrue(page.getStringExtra("url").endsWith("/akun/notifikasi/read/21"));
        assertEquals(4, unread().length());
    }

    @Test
    public void dateOfTodayShowsOnlyTheTime() throws Exception {
        // A new order followed by the cron request puts a notification dated today first in the
        // list.
        JSONObject order = new JSONObject(HttpRequest.post(shop.baseUrl() + "/api/main/order")
                .form("auth_username", "budi").form("auth_token", "budi-seed-token")
                .form("voucher_id", "11").form("phone", "081234567890").form("payment", "1").body());
        assertTrue(order.getBoolean("status"));
        HttpRequest.get(shop.baseUrl() + "/cron").body();

        NotificationActivity activity = list(new Intent());
        String today = activity.notifications.get(0).getNote();
        // For today only the part after the space is shown; an older note is shown in full.
        assertEquals(today.split(" ")[1], dateOf(activity, 0).getText().toString());
        assertEquals(activity.notifications.get(1).getNote(), dateOf(activity, 1).getText().toString());
    }
}
