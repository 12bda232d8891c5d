/*
 * Tests the transaction history list: paging on scroll, search, and recovery when a later page
 * fails or comes back empty. Pages of ten load when the list is scrolled to its end. While a page
 * loads, a null entry sits at the end of transactions as the loading row, and it must be gone once
 * the page arrives or fails. scrollToEnd and idle are static and package-visible so other tests
 * can reuse them.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.zeireload.app.R;

import org.json.JSONObject;
import org.junit.Test;

public class RiwayatTransaksiActivityTest extends AppTestBase {

    private RiwayatTransaksiActivity openHistory() throws Exception {
        signIn();
        return open(RiwayatTransaksiActivity.class);
    }

    /** Scrolls the list to its last row and lets it lay out, as a user's fling would. */
    static void scrollToEnd(RecyclerView list) {
        // Targets the last adapter position; the idle that follows runs the layout so the scroll
        // listener sees the end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    /** Runs what is due on the main thread (a layout, the scroll listeners) without advancing time. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // helper only works on visible rows.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageShowsThenScrollingPagesInTheRestAndRowOpensDetail() throws Exception {
        RiwayatTransaksiActivity activity = openHistory();
        RecyclerView list = activity.recyclerView;
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Telkomsel - 10.000", rowText(list, 0, R.id.tvNominal));
        assertEquals("081399990000", rowText(list, 0, R.id.tvPhone));
        assertEquals("SUKSES", rowText(list, 0, R.id.tvStatus));

        scrollToEnd(list);
        // Scrolling to the end appends the null loading row at once (10 + 1 = 11). settle then
        // brings page 2's three rows, for 13 rows in all.
        assertEquals(11, activity.transactions.size());
        assertNull(activity.transactions.get(10));
        settle();
        assertEquals(13, list.getAdapter().getItemCount());
        assertFalse(activity.transactions.contains(null));
        // The list is ordered from newest to oldest: slug 113 comes first and 101 last.
        assertEquals("101", activity.transactions.get(12).getSlug());

        list.scrollToPosition(0);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvItem).performClick();
        Intent detail = next();
        assertEquals(DetailTransaksiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("113", detail.getStringExtra("trxID"));
    }

    @Test
    public void searchShowsMatchesAndClosingItShowsAllAgain() throws Exception {
        RiwayatTransaksiActivity activity = openHistory();
        SearchView search = activity.searchView;
        // The search view must be expanded before a query is set; passing true submits the query,
        // which reloads the list with matches only.
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("PLN", true);
        settle();
        assertEquals(2, activity.transactions.size());
        assertEquals("109", activity.transactions.get(0).getSlug());
        assertEquals("103", activity.transactions.get(1).getSlug());
        // A row with a customer id shows it in place of the phone number.
        assertEquals("14123456789", rowText(activity.recyclerView, 0, R.id.tvPhone));

        View close = search.findViewById(R.id.search_close_btn);
        // The close button acts twice: the first click empties the query and the second collapses
        // the search, which reloads the full list.
        close.performClick(); // clears the text
        close.performClick(); // closes the search
        settle();
        assertEquals("", activity.searchQuery);
        assertEquals(10, activity.transactions.size());
        assertEquals("113", activity.transactions.get(0).getSlug());
        // The search reached its last page; the full list still pages in.
        scrollToEnd(activity.recyclerView);
        settle();
        assertEquals(13, activity.transactions.size());
    }

    @Test
    public void failedLaterPageDropsLoadingRowAndPagingGoesOn() throws Exception {
        RiwayatTransaksiActivity activity = openHistory();
        JSONObject user = activity.user;
        // The request sends the cached user's fields, so an empty object breaks it; the next step
        // must still remove the loading row.
        activity.user = new JSONObject(); // the page 2 request fails before any answer
        scrollToEnd(activity.recyclerView);
        settle();
        assertFalse(activity.transactions.contains(null));
        activity.user = user;
        // With the user restored, the list scrolls back to the top and then to the end again, so
        // the scroll listener fires anew and page 2 loads normally.
        activity.recyclerView.scrollToPosition(0);
        idle();
        scrollToEnd(activity.recyclerView);
        settle();
        assertEquals(13, activity.transactions.size());
    }

    @Test
    public void emptyLaterPageStepsPageBackAndDropsLoadingRow() throws Exception {
        RiwayatTransaksiActivity activity = openHistory();
        // The list changed on the server: page 2 of this search is empty.
        activity.searchQuery = "PLN";
        scrollToEnd(activity.recyclerView);
        settle();
        // The page counter steps back to 1 so a later scroll asks for page 2 again, and the list
        // keeps its ten rows without a loading row.
        assertEquals(1, (int) activity.page);
        assertEquals(10, activity.transactions.size());
        assertFalse(activity.transactions.contains(null));
    }
}
