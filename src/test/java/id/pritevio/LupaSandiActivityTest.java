/*
 * Checks the password-reset screen: a known email address gets a toast that names it, and an empty
 * field is refused on the field itself with no toast.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zeireload.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LupaSandiActivityTest extends AppTestBase {

    @Test
    public void knownAddressShowsTheAnswer() throws Exception {
        LupaSandiActivity activity = open(LupaSandiActivity.class);
        ((EditText) activity.findViewById(R.id.email)).setText("budi@example.com");
        activity.findViewById(R.id.sendButton).performClick();
        settle();
        assertEquals(true, ShadowToast.getTextOfLatestToast().contains("budi@example.com"));
    }

    @Test
    public void emptyAddressIsRefused() throws Exception {
        LupaSandiActivity activity = open(LupaSandiActivity.class);
        activity.findViewById(R.id.sendButton).performClick();
        settle();
        EditText email = activity.findViewById(R.id.email);
        assertEquals(activity.getString(R.string.error_field_required), email.getError().toString());
        // A null latest toast means no toast appeared at all, not even an error one.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
