/*
 * Tests the testimonial list's paging and the send dialog. send() clicks the floating button,
 * fills the dialog's message and clicks its positive button. A successful send shows a toast,
 * finishes the activity and starts a new one, whose first item is the new testimonial.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.github.kevinsawicki.http.HttpRequest;
import com.zeireload.app.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TestimonialActivityTest extends AppTestBase {

    private TestimonialActivity openList() throws Exception {
        signIn();
        return open(TestimonialActivity.class);
    }

    private static void send(TestimonialActivity activity, String message) {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pesan)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void scrollingToTheEndPagesInAllThirteen() throws Exception {
        TestimonialActivity activity = openList();
        RecyclerView view = activity.findViewById(R.id.recycleView);
        assertEquals(10, activity.items.size());
        for (int i = 0; i < 3; i++) {
            // Each pass scrolls to the current last row and settles, so one more page can load.
            // After the passes, all thirteen rows are in and hasMore is false.
            view.scrollToPosition(activity.adapter.getItemCount() - 1);
            settle();
        }
        assertEquals(13, activity.items.size());
        assertEquals("Rudi Hartono", activity.items.get(0).getString("nama"));
        assertFalse(activity.items.contains(null));
        assertFalse(activity.hasMore);
    }

    @Test
    public void sentTestimonialIsToastedAndShownOnTop() throws Exception {
        TestimonialActivity activity = openList();
        send(activity, "Cepat dan murah");
        settle();
        assertEquals("Terima kasih, testimoni anda telah dikirim", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The restarted list loads afresh from the server, so the new testimonial is at the top.
        TestimonialActivity reloaded = open(TestimonialActivity.class, next());
        JSONObject top = reloaded.items.get(0);
        assertEquals("Cepat dan murah", top.getString("pesan"));
        assertEquals("Budi Santoso", top.getString("nama"));
    }

    @Test
    public void emptyTestimonialIsRefusedAndNotSent() throws Exception {
        TestimonialActivity activity = openList();
        send(activity, "");
        // idle runs the posted work without advancing the clock, so the error Snackbar is still on
        // screen when it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.error_empty_message), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The server's newest testimonial is still the seed's first, so the empty message was
        // never posted.
        String newest = HttpRequest.post(shop.baseUrl() + "/api/main/testimonials").form("page", 1).body();
        assertEquals("Rudi Hartono", new JSONObject(newest).getJSONArray("results").getJSONObject(0).getString("nama"));
    }
}
