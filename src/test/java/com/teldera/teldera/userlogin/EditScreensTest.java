/*
 * Robolectric tests for the three ad edit screens. Before each test, the ad server is started from
 * stubs/ads.txt and a member is signed in. Each test opens a screen through Launch.open with an
 * idkode extra, then pumps the main looper with Launch.idleUntil until the server's reply has
 * filled the form. Next it edits text fields or spinners and presses Update. Finally it checks the
 * toast, the next started activity and the ad the server now holds. The server reloads the file
 * for every test, so edits made in one test never reach another.
 */
package com.teldera.teldera.userlogin;

import static com.teldera.teldera.userlogin.Launch.idleUntil;
import static com.teldera.teldera.userlogin.Launch.nextScreen;
import static com.teldera.teldera.userlogin.Launch.open;
import static com.teldera.teldera.userlogin.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.teldera.teldera.R;

import example.classifieds.AdServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

    /**
     * The screens that the loop tests run over, each one paired with an ad kind in Launch.KINDS.
     */
    private static final List<Class<? extends Activity>> SCREENS =
            List.of(EditiklanjasaActivity.class, EditmobilActivity.class, EditmotorActivity.class);
    // a value that the form's encoding must carry whole
    private static final String TRICKY = "Rp 5+ juta & nego = ok";
    private static final LocalDate DAY = LocalDate.now();
    /**
     * Month and day have no leading zeros, so the fifth day of the third month is written as
     * year/3/5. The value is computed once, when the class loads.
     */
    private static final String TODAY = DAY.getYear() + "/" + DAY.getMonthValue() + "/" + DAY.getDayOfMonth();

    private AdServer server;

    @Before
    public void start() throws Exception {
        // The path is resolved against the working directory, so the tests must run from the
        // module root.
        server = AdServer.start(Paths.get("stubs/ads.txt"));
        // Without a signed-in member, every screen finishes at once and sends the user to login;
        // signedOutMemberIsSentToLogin undoes this sign-in.
        FirebaseAuth.getInstance().signInAnonymously();
    }

    @After
    public void stop() {
        server.stop();
        FirebaseAuth.getInstance().signOut();
    }

    // Opens the screen on the stored ad and waits until its judul has loaded.
    private Activity openLoaded(Class<? extends Activity> screen, String kind, String id) throws Exception {
        Activity activity = open(screen, id);
        // These checks run straight after setup, before any server reply arrives: the post date is
        // filled with today and the login and sign-up buttons are hidden.
        assertEquals(TODAY, text(activity, R.id.Ed_DatePasangIklan));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_sign_up).getVisibility());
        String judul = server.ad(kind, id).get("judul");
        // A judul that matches the stored ad is the sign that the detail reply has been applied;
        // the test fails if this takes longer than ten seconds.
        assertTrue(idleUntil(() -> text(activity, R.id.editTextJudulIklan).equals(judul), 10000));
        return activity;
    }

    private static void edit(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pick(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
    }

    // Presses Update; returns the toast, once CekpoinloginActivity has been started.
    private static String pressUpdate(Activity activity) throws Exception {
        activity.findViewById(R.id.btn_update).performClick();
        // Any toast ends the wait, so a toast left over from earlier in the same test would end it
        // at once; that is why the loops reset ShadowToast first.
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals(CekpoinloginActivity.class.getName(), nextScreen(activity));
        // The toast carries the server's reply text, such as "Updated jasa ad 1".
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serviceAdIsLoadedAndUpdated() throws Exception {
        Map<String, String> stored = server.ad("jasa", "1");
        Activity activity = openLoaded(EditiklanjasaActivity.class, "jasa", "1");
        assertEquals(stored.get("email"), text(activity, R.id.JASAEMAIL2));
        assertEquals(stored.get("deskripsi"), text(activity, R.id.editTextDeskripsi));
        assertEquals(stored.get("whatsapp_num"), text(activity, R.id.JASAwhatsapp2));
        assertEquals(10, ((Spinner) activity.findViewById(R.id.spinner_jenisiklan)).getCount());

        edit(activity, R.id.editTextJudulIklan, TRICKY);
        pick(activity, R.id.spinner_jenisiklan, 2);
        assertEquals("Updated jasa ad 1", pressUpdate(activity));

        Map<String, String> expected = new HashMap<>(stored);
        // Only the edited field, the post date and the picked category change; the category is
        // stored as both its name and its position, with position 2 giving "Jasa Kantor" and "2".
        // A TRICKY value that comes back whole shows that '+', '&', '=' and spaces survived the
        // form encoding.
        expected.putAll(Map.of("judul", TRICKY, "tanggal_posting", TODAY, "kategori", "Jasa Kantor", "kode_kategori", "2"));
        assertEquals(expected, server.ad("jasa", "1"));
    }

    @Test
    public void carAdIsLoadedAndUpdated() throws Exception {
        Map<String, String> stored = server.ad("mobil", "1");
        Activity activity = openLoaded(EditmobilActivity.class, "mobil", "1");
        assertEquals(stored.get("deskripsi"), text(activity, R.id.editTextDeskripsi));
        assertEquals(stored.get("tahun"), text(activity, R.id.editTextTahun));

        edit(activity, R.id.editTextDeskripsi, TRICKY);
        pick(activity, R.id.spinner_jenisiklan, 1);
        pick(activity, R.id.spinner_jenisaction, 2);
        pick(activity, R.id.spinner_kabupaten, 1);
        assertEquals("Updated mobil ad 1", pressUpdate(activity));

        Map<String, String> expected = new HashMap<>(stored);
        // Picking jenisiklan 1, jenisaction 2 and kabupaten 1 is expected to store BARU/1,
        // DISEWA/FOR RENT/2 and pajak HIDUP; none of the other stored fields may change.
        expected.putAll(Map.of("deskripsi", TRICKY, "tanggal_posting", TODAY, "kondisi", "BARU", "kodekondisi", "1",
                "status", "DISEWA/FOR RENT", "kodestatus", "2", "pajak", "HIDUP"));
        assertEquals(expected, server.ad("mobil", "1"));
    }

    @Test
    public void motorcycleAdIsLoadedAndUpdated() throws Exception {
        Map<String, String> stored = server.ad("motor", "2");
        Activity activity = openLoaded(EditmotorActivity.class, "motor", "2");
        assertEquals(stored.get("deskripsi"), text(activity, R.id.editTextDeskripsi));
        assertEquals(stored.get("tahun"), text(activity, R.id.editTextTahun));

        edit(activity, R.id.editTextTahun, TRICKY);
        pick(activity, R.id.spinner_jenisiklan, 2);
        pick(activity, R.id.spinner_jenisaction, 3);
        pick(activity, R.id.spinner_kabupaten, 2);
        assertEquals("Updated motor ad 2", pressUpdate(activity));

        Map<String, String> expected = new HashMap<>(stored);
        // Unlike the car screen, the motorcycle screen is expected to send no code fields:
        // jenisiklan 2 gives kondisi BEKAS, jenisaction 3 gives statusjual JUAL-SEWA/FOR SELL-RENT
        // and kabupaten 2 gives pajak MATI.
        expected.putAll(Map.of("tahun", TRICKY, "tanggal_posting", TODAY, "kondisi", "BEKAS",
                "statusjual", "JUAL-SEWA/FOR SELL-RENT", "pajak", "MATI"));
        assertEquals(expected, server.ad("motor", "2"));
    }

    @Test
    public void signedOutMemberIsSentToLogin() {
        // This signs out the member that start() signed in, so every screen opens signed out.
        FirebaseAuth.getInstance().signOut();
        for (Class<? extends Activity> screen : SCREENS) {
            // Reset on each pass so that the toast checked below belongs to this screen.
            ShadowToast.reset();
            Activity activity = open(screen, "1");
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertEquals(LoginActivity.class.getName(), nextScreen(activity));
            assertEquals("TOLONG LOGIN DAHULU", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backKeyOpensCekpoinlogin() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen, "1");
            activity.onBackPressed();
            // The screen's name is the assertion message, so a failure shows which screen broke.
            assertEquals(screen.getSimpleName(), CekpoinloginActivity.class.getName(), nextScreen(activity));
        }
    }

    // The spinners load what the ad holds, so an update that leaves them alone keeps it.
    @Test
    public void untouchedSpinnersKeepTheStoredChoices() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            String kind = Launch.KINDS.get(screen.getSimpleName());
            // ad returns a copy, so putAll changes only the expectation and not the server's ad;
            // ad 2 of every kind must be in stubs/ads.txt.
            Map<String, String> expected = server.ad(kind, "2");
            // Only judul and the post date may change, so each spinner must re-send exactly the
            // stored value it loaded.
            expected.putAll(Map.of("judul", "Baru", "tanggal_posting", TODAY));
            Activity activity = openLoaded(screen, kind, "2");
            edit(activity, R.id.editTextJudulIklan, "Baru");
            ShadowToast.reset();
            pressUpdate(activity);
            assertEquals(screen.getSimpleName(), expected, server.ad(kind, "2"));
        }
    }

    // Error paths: a server that can't be reached, an unknown ad id, and a stored ad that lacks a field the screen reads.

    @Test
    public void failedLoadDisablesUpdate() throws Exception {
        // With the server stopped before the screen opens, the detail request fails; the test
        // expects the screen to react by disabling Update.
        server.stop();
        Activity activity = open(EditmotorActivity.class, "1");
        assertTrue(idleUntil(() -> !activity.findViewById(R.id.btn_update).isEnabled(), 10000));
    }

    @Test
    public void unknownAdLeavesTheFormEmptyAndUpdateSaysSo() throws Exception {
        Activity activity = open(EditmobilActivity.class, "999");
        // The condition is never true, so this just pumps the looper for one second and lets the
        // empty reply arrive.
        idleUntil(() -> false, 1000);
        assertEquals("", text(activity, R.id.editTextJudulIklan));
        // Update still posts id 999; the server's refusal comes back as the toast, and the next
        // line shows that no ad was created.
        assertEquals("No such ad: mobil 999", pressUpdate(activity));
        assertNull(server.ad("mobil", "999"));
    }

    @Test
    public void adLackingAFieldFillsTheFormUpToThatField() throws Exception {
        Path data = Files.createTempFile("ads", ".txt");
        Files.writeString(data, "jasa\t5\timage_url=x\tjudul=Tanpa email\tdeskripsi=ada\twhatsapp_num=62812\n");
        // The restarted server is the one that stop() closes after the test.
        server.stop();
        server = AdServer.start(data);
        Activity activity = openLoaded(EditiklanjasaActivity.class, "jasa", "5");
        assertEquals("", text(activity, R.id.JASAEMAIL2));
        assertEquals("", text(activity, R.id.editTextDeskripsi));
        // deskripsi and whatsapp_num are in the file, yet the form is expected to leave them
        // empty: filling stops at the missing email.
        assertEquals("", text(activity, R.id.JASAwhatsapp2));
        Files.delete(data);
    }
}
