// The host's part for running the app here, in place of a device: starts the shop stand-in, points
// the app's base-URL setting at it, launches the manifest's LAUNCHER activity under Robolectric,
// lets its requests and handlers finish and prints the screen it reaches. Tests share its helpers.
// launch holds the app's background requests until the screen is up, so answers come after its first frame, as on a device.
package shopstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static ShopServer shop;

    /** Starts the shop stand-in once and points the app's base-URL setting at it. */
    public static ShopServer shop() throws Exception {
        if (shop == null) {
            shop = ShopServer.start(0);
            System.setProperty("shop.base.url", shop.baseUrl());
        }
        return shop;
    }

    /** Runs the main looper, its delayed posts and the background requests until all is quiet. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 4; ) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
        }
    }

    /** Creates the activity that an intent starts, holding its requests until setup() returns, and lets it settle. */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        CountDownLatch shown = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                shown.await();
            } catch (InterruptedException ignored) {
            }
        });
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shown.countDown();
        settle();
        return activity;
    }

    /** Follows the activities that each screen starts, and returns the last one reached. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = launch(next);
        }
        return activity;
    }

    /** The activity's class and the texts its screen shows (an empty field shows its hint). */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                out.append("  ").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void run() throws Exception {
        shop();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println(screen(follow(launch(intent))));
        shop.stop();
    }
}
