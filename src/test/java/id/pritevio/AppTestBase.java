/*
 * Before each test, the shop server from StartApp is reset and the Robolectric application is
 * fetched. Tests then seed a signed-in user through the real cache, launch activities through
 * StartApp, read the next started intent and wait with settle.
 */
package id.pritevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import id.pritevio.data.AppUtil;
import shopstub.ShopServer;
import shopstub.StartApp;

/** Runs each test under Robolectric against a freshly seeded shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Holds the username and token keys that screens such as TestimonialActivity send with their
     * requests.
     */
    static final String USER = "{\"username\":\"budi\",\"token\":\"budi-seed-token\",\"name\":\"Budi Santoso\"}";
    Application app;
    ShopServer shop;

    @Before
    public void resetShop() throws Exception {
        shop = StartApp.shop();
        shop.reset();
        app = RuntimeEnvironment.getApplication();
    }

    void signIn() {
        AppUtil.writeCachedValue(app, "user", USER);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setClass changes the given intent in place before the launch.
        return type.cast(StartApp.launch(intent.setClass(app, type)));
    }

    <T extends Activity> T open(Class<T> type) throws Exception {
        return open(type, new Intent());
    }

    /** The next activity started, or null; the queue is shared by every context. */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void settle() throws InterruptedException {
        StartApp.settle();
    }
}
