package com.teldera.teldera.userlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

    private static final List<Class<? extends Activity>> SCREENS =
            List.of(EditiklanjasaActivity.class, EditmobilActivity.class, EditmotorActivity.class);

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private static Activity open(Class<? extends Activity> screen, String idkode) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("idkode", idkode)).setup().get();
    }

    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // J4
    @Test
    public void signedOutMemberIsSentToLogin() {
        for (Class<? extends Activity> screen : SCREENS) {
            ShadowToast.reset();
            Activity activity = open(screen, "1");
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertEquals(LoginActivity.class.getName(), nextScreen(activity));
            assertEquals("TOLONG LOGIN DAHULU", ShadowToast.getTextOfLatestToast());
        }
    }

    // J5
    @Test
    public void backKeyOpensCekpoinlogin() {
        FirebaseAuth.getInstance().signInAnonymously();
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen, "1");
            activity.onBackPressed();
            assertEquals(screen.getSimpleName(), CekpoinloginActivity.class.getName(), nextScreen(activity));
        }
    }
}
