/*
 * Robolectric helpers shared with EditScreensTest (open, idleUntil, nextScreen, text and KINDS),
 * plus a run() test driven by system properties. run() opens the named screen, waits for the
 * judul, prints every EditText and Spinner, then applies the set.* and pick.* properties and the
 * press property, and prints the outcome. The properties it reads are screen, idkode, ads (the
 * data file), signedin, set.<view id>, pick.<view id> and press (update or back).
 */
package com.teldera.teldera.userlogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.teldera.teldera.R;

import example.classifieds.AdServer;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The start: opens an edit screen under Robolectric, with the ad server's stand-in running, and prints the
// form as loaded; then types the given texts, picks the given positions, presses the given button and prints
// what follows. Run it with: mvn -q test -Dtest=Launch -Dscreen=EditmobilActivity -Didkode=1 (see README.md).
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Keyed by the screen's simple class name, which is the same form the screen property takes.
     */
    static final Map<String, String> KINDS = Map.of(
            "EditiklanjasaActivity", "jasa", "EditmobilActivity", "mobil", "EditmotorActivity", "motor");

    static Activity open(Class<? extends Activity> screen, String idkode) {
        // setup() takes the activity through create, start and resume, so any request sent in
        // onCreate is already in flight when this returns.
        return Robolectric.buildActivity(screen, new Intent().putExtra("idkode", idkode)).setup().get();
    }

    // Runs the main looper, where the server's replies are delivered, until done or millis have passed.
    static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The short sleep gives the threads that fetch from the server time to post their replies;
        // the final check below reports a condition that turned true exactly at the deadline.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    static String nextScreen(Activity activity) {
        // Robolectric removes the intent it returns, so a second call gives the next started
        // activity, or null once none are left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        // The view must be an EditText; any other view type throws ClassCastException.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen");
        AdServer server = AdServer.start(Paths.get(System.getProperty("ads", "stubs/ads.txt")));
        try {
            // Any value except "false", including no value at all, signs a member in.
            if (!"false".equals(System.getProperty("signedin"))) {
                FirebaseAuth.getInstance().signInAnonymously();
            }
            // The screen name is resolved inside this package, so screen=EditmobilActivity loads
            // com.teldera.teldera.userlogin.EditmobilActivity.
            Activity activity = open(Class.forName(getClass().getPackage().getName() + "." + screen)
                    .asSubclass(Activity.class), System.getProperty("idkode"));
            // A screen that finishes at once (a signed-out member) skips the form and goes
            // straight to the printout below.
            if (!activity.isFinishing()) {
                // For an unknown idkode the judul stays empty, so this waits the full ten seconds.
                idleUntil(() -> !text(activity, R.id.editTextJudulIklan).isEmpty(), 10000);
                System.out.println("Form as loaded:");
                printViews(activity.findViewById(android.R.id.content));
                for (String name : System.getProperties().stringPropertyNames()) {
                    if (!name.startsWith("set.") && !name.startsWith("pick.")) {
                        continue;
                    }
                    // For set.editTextJudulIklan, the text after the first dot is the view's id
                    // name. The view's own type, not the prefix, decides whether the value is
                    // typed in as text or parsed as a spinner position.
                    View view = activity.findViewById(activity.getResources().getIdentifier(
                            name.substring(name.indexOf('.') + 1), "id", activity.getPackageName()));
                    if (view instanceof EditText) {
                        ((EditText) view).setText(System.getProperty(name));
                    } else {
                        ((Spinner) view).setSelection(Integer.parseInt(System.getProperty(name)));
                    }
                }
                if ("update".equals(System.getProperty("press"))) {
                    activity.findViewById(R.id.btn_update).performClick();
                    idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
                } else if ("back".equals(System.getProperty("press"))) {
                    activity.onBackPressed();
                } else {
                    // Without a press property, nothing after the form printout is printed.
                    return;
                }
            }
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Next screen: " + nextScreen(activity));
            // Prints null when the server holds no ad of that kind and id.
            System.out.println("Ad on the server: " + server.ad(KINDS.get(screen), System.getProperty("idkode")));
        } finally {
            server.stop();
        }
    }

    private static void printViews(View view) {
        // Views without an id are printed as null.
        String id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof EditText) {
            System.out.println("  " + id + ": " + ((EditText) view).getText());
        } else if (view instanceof Spinner) {
            System.out.println("  " + id + ": " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
