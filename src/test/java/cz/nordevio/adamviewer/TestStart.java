package cz.nordevio.adamviewer;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and waits for what the network and the image loader deliver
 */
public class TestStart {

    /**
     * Runs the main looper, with the clock moving, until the condition gives a value (at most 10 s)
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // 500 rounds of 50 ms looper time make the 10 s limit. The 20 ms real sleep gives network
        // and image loader threads time to deliver.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            // Boolean conditions end on true, others on any non-null value.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        // Null means the limit passed without a value.
        return null;
    }

    /**
     * The splash loads the app definition and hands over to the main screen, which shows the main menu
     */
    public static MainActivity start(Intent launch) throws Exception {
        // the app keeps its preferences in a static field: bind it to this test's application
        new AppPreferences(RuntimeEnvironment.getApplication());
        // the file provider keeps the storage folder of the first test that used it: this test has its own
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The launcher's action and category are added to the given intent itself.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent main = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(splash).getNextStartedActivity();
            }
        });
        // If the splash started nothing in time, main is null and this throws.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.container) != null;
            }
        });
        // A last idle runs the work the menu fragment posted before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static MainActivity start() throws Exception {
        return start(new Intent());
    }

    /**
     * The sample app's definition, as the ADAM stand-in serves it
     */
    public static JSONObject sample() throws Exception {
        // The path is relative to the directory the tests run in.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cz/nordevio/adamviewer/stub/data/export/100.json")),
                StandardCharsets.UTF_8));
    }

    /**
     * The texts the user sees in the view, one a line
     */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    /**
     * The views of this type in the view's tree, added to found
     */
    public static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // The root view itself counts too.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only texts with a word character (ASCII letter, digit or underscore) are printed, so
        // blank or symbol-only views are left out. (?s) lets the match span lines.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().matches("(?s).*\\w.*")) {
            out.append("  ").append(((TextView) view).getText().toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
