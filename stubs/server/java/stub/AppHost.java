// The host's part (Android itself, here Robolectric): starts the app from its launcher intent, runs the main
// looper, follows each activity the app starts and prints what each screen shows. Run by the README's start
// command; tests use its helpers to start screens the same way.
package stub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // what a person taps, in order, when a screen waits for them (-Dhost.taps=a,b)
        Deque<String> taps = new ArrayDeque<>();
        for (String t : System.getProperty("host.taps", "").split(",")) if (!t.isEmpty()) taps.add(t);
        Deque<Activity> below = new ArrayDeque<>();
        Activity screen = start(launch);
        for (int i = 0; i < Integer.getInteger("host.screens", 12) && screen != null; i++) {
            if (!screen.isFinishing()) {
                System.out.println("=== " + screen.getClass().getSimpleName());
                for (String t : texts(screen)) System.out.println("  " + t);
            }
            Activity started = next();
            if (started != null) {
                below.push(screen);
                screen = started;
            } else if (screen.isFinishing()) {
                // back to the screen below, with the result it asked for
                Activity back = below.poll();
                if (back != null) {
                    try {
                        shadowOf(back).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    } catch (RuntimeException notForResult) {
                    }
                    settle();
                }
                started = next();
                if (started != null && back != null && !back.isFinishing()) below.push(back);
                screen = started != null ? started : back;
            } else if (taps.isEmpty() || !tap(screen, taps.poll())) {
                break;
            }
        }
    }

    /** A person's tap on the shown view (of the screen or a dialog over it) with that text. */
    static boolean tap(Activity activity, String text) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (v == null) v = find(activity.getWindow().getDecorView(), text);
        if (v == null) return false;
        v.performClick();
        settle();
        return true;
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Starts the activity an intent names, as Android would, and lets it settle. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return c.get();
    }

    /** The next activity the app asked for, started; null if none. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Runs the main looper until the app's background work (requests, tasks) has come back. */
    public static void settle() throws InterruptedException {
        long quiet = 0;
        for (long end = System.currentTimeMillis() + Long.getLong("host.settle", 15000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 50 : 0;
            if (quiet >= Long.getLong("host.quiet", 1500)) return;
        }
    }

    /** The texts a person sees: shown text views of the screen, then of a dialog over it. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
