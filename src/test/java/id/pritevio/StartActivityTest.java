/*
 * Checks where the launch screen sends the user: with no cached user it caches the banners and
 * opens login, and with a signed-in user it opens the home screen.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import id.pritevio.data.AppUtil;

public class StartActivityTest extends AppTestBase {

    @Test
    public void firstLaunchCachesBannersAndOpensLogin() throws Exception {
        open(StartActivity.class);
        // The banner cache wraps the raw response text under "data" with a positive "saved"
        // timestamp, so "data" must be parsed a second time.
        JSONObject cached = new JSONObject(AppUtil.readCachedValue(app, "banners"));
        assertEquals(3, new JSONObject(cached.getString("data")).getJSONArray("results").length());
        assertTrue(cached.getLong("saved") > 0);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void cachedUserOpensHome() throws Exception {
        signIn();
        open(StartActivity.class);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
