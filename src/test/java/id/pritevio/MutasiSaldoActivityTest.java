/*
 * Checks MutasiSaldoActivity's balance history for the signed-in user: signed amounts with a
 * credit and a debit colour, the closing balance column, paging on scroll, and a dash for a
 * closing balance of zero.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import org.junit.Test;

public class MutasiSaldoActivityTest extends AppTestBase {

    private static TextView cell(RecyclerView list, int position, int id) {
        // The row must be laid out or its holder is null, hence the scroll before reading row 2.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private MutasiSaldoActivity openHistory() throws Exception {
        signIn();
        return open(MutasiSaldoActivity.class);
    }

    @Test
    public void showsCreditsAndDebitsAndPagesInOnScroll() throws Exception {
        MutasiSaldoActivity activity = openHistory();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Deposit #11", cell(list, 0, R.id.tvKeterangan).getText().toString());
        assertEquals("+25000", cell(list, 0, R.id.tvJumlah).getText().toString());
        assertEquals(Color.parseColor("#468847"), cell(list, 0, R.id.tvJumlah).getCurrentTextColor());
        assertEquals("Rp 500000", cell(list, 0, R.id.tvSaldoAkhir).getText().toString());
        // Row 2 is scrolled into view and the looper idled before its holder is read.
        list.scrollToPosition(2);
        RiwayatTransaksiActivityTest.idle();
        assertEquals("-11500", cell(list, 2, R.id.tvJumlah).getText().toString());
        assertEquals(Color.parseColor("#b94a48"), cell(list, 2, R.id.tvJumlah).getCurrentTextColor());

        RiwayatTransaksiActivityTest.scrollToEnd(list);
        // Scrolling to the end adds a null loading row at index 10; once settled the next page
        // brings the list to 19, so that page held nine rows, and no null remains.
        assertNull(activity.items.get(10));
        settle();
        assertEquals(19, list.getAdapter().getItemCount());
        assertFalse(activity.items.contains(null));
    }

    @Test
    public void closingBalanceOfZeroShowsDash() throws Exception {
        for (int i = 0; i < 25; i++) { // 25 x 20000 spends budi's 500000
            HttpRequest.post(shop.baseUrl() + "/api/main/order").form("auth_username", "budi")
                    .form("auth_token", "budi-seed-token").form("voucher_id", "32")
                    .form("phone", "085612345678").form("payment", "1").body();
        }
        // After the 25 orders the newest entry's closing balance is zero, shown as a dash.
        RecyclerView list = openHistory().findViewById(R.id.recycleView);
        assertEquals("-", cell(list, 0, R.id.tvSaldoAkhir).getText().toString());
    }
}
