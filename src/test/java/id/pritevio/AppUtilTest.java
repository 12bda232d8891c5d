/*
 * Checks the static helpers of AppUtil against the app's file cache: joining paths to the base
 * URL, the empty string read back for an unknown key, and which cached keys clearUserData removes
 * depending on its flag.
 */
package id.pritevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import id.pritevio.data.AppUtil;

public class AppUtilTest extends AppTestBase {

    @Test
    public void relativeUrlsGetOneSlashAndAbsoluteOnesStay() {
        // A path with or without a leading slash is joined to the base by exactly one slash, while
        // a full https address comes back unchanged.
        String base = AppUtil.getBaseUrl();
        assertEquals(base + "/faq", AppUtil.toAbsoluteUrl("/faq"));
        assertEquals(base + "/user/register", AppUtil.toAbsoluteUrl("user/register"));
        assertEquals("https://other.example/x", AppUtil.toAbsoluteUrl("https://other.example/x"));
    }

    @Test
    public void missingCacheReadsEmpty() {
        assertEquals("", AppUtil.readCachedValue(app, "nothing"));
    }

    @Test
    public void clearUserDataKeepsTheUserUnlessAsked() {
        signIn();
        AppUtil.writeCachedValue(app, "produk", "{}");
        AppUtil.clearUserData(app, false);
        assertEquals(USER, AppUtil.readCachedValue(app, "user"));
        assertEquals("", AppUtil.readCachedValue(app, "produk"));
        AppUtil.clearUserData(app, true);
        assertEquals("", AppUtil.readCachedValue(app, "user"));
    }
}
