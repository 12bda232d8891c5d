/*
 * Tests LoginActivity's three ways to submit, namely the sign-in button, the arrow view and the
 * keyboard action, together with its empty-field check, the server's refusal message and the links
 * to registration and password reset. A successful login is judged by the user JSON written to the
 * cache and the start of MainActivity; a failed one by the cache staying empty.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zeireload.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import id.pritevio.data.AppUtil;
import shopstub.StartApp;

public class LoginActivityTest extends AppTestBase {

    /**
     * Opens a fresh login screen and fills both fields without submitting, so each test chooses
     * how to submit.
     */
    private LoginActivity typeIn(String username, String password) throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }

    @Test
    public void rightPasswordCachesUserAndOpensHome() throws Exception {
        LoginActivity activity = typeIn("budi", "rahasia123");
        activity.findViewById(R.id.signInButton).performClick();
        settle();
        JSONObject user = new JSONObject(AppUtil.readCachedValue(app, "user"));
        assertEquals("budi", user.getString("username"));
        assertEquals("Budi Santoso", user.getString("name"));
        // Only checks that a token came back, since its value is set by the server.
        assertTrue(!user.getString("token").isEmpty());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldIsRefusedOnTheField() throws Exception {
        LoginActivity activity = typeIn("budi", "");
        activity.findViewById(R.id.loginArrow).performClick();
        settle();
        EditText password = activity.findViewById(R.id.password);
        assertEquals(activity.getString(R.string.error_field_required), password.getError().toString());
        // Focus moves to the empty password field and no screen is started.
        assertTrue(password.hasFocus());
        assertNull(next());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity activity = typeIn("budi", "salah");
        ((EditText) activity.findViewById(R.id.password)).onEditorAction(R.id.login);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Username atau kata sandi salah", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", AppUtil.readCachedValue(app, "user"));
    }

    @Test
    public void linksOpenForgotPasswordAndRegisterAndBackToLogin() throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        activity.findViewById(R.id.register).performClick();
        // Register opens a web page whose url is the absolute form of user/register.
        assertEquals(AppUtil.toAbsoluteUrl("user/register"), next().getStringExtra("url"));
        activity.findViewById(R.id.forgotPassword).performClick();
        // The forgot-password intent is launched so its back link can be pressed on the real
        // screen.
        LupaSandiActivity forgot = (LupaSandiActivity) StartApp.launch(next());
        forgot.findViewById(R.id.backToLogin).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(forgot.isFinishing());
    }
}
