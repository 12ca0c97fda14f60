/*
 * Drives the settings and main screens under Robolectric against a PqmServer that StandIn starts
 * on the loopback interface. It covers the server-address test button, the clinic status check
 * when the app starts, and the version check that reads the store page. Each test builds its own
 * StandIn, and stopStandIn runs after every test to stop whichever instance the field holds last.
 * The results come later than the clicks that start them, so the tests poll with StandIn.waitFor,
 * which idles the main looper between checks of the condition.
 */
package garnovex.in.hmslite;

import static garnovex.in.hmslite.StandIn.dialogText;
import static garnovex.in.hmslite.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import garnovex.in.hmslite.helper.Config;

/**
 * The clinic status check, the update check and the server address against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Stays null until a test assigns it. The server-down test replaces it with a new instance on
     * the same port, so the field must always hold the most recent server for the teardown to stop
     * it.
     */
    private StandIn standIn;

    @After
    public void stopStandIn() {
        // A test that fails before building a StandIn leaves this null; without the check the
        // teardown would throw and hide the real failure.
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void serverAddressIsSavedOnlyWhenTheServerAnswers() throws Exception {
        standIn = new StandIn();
        int closedPort;
        // Port 0 asks the OS for a free port, and the socket closes at once. The result is a port
        // with nothing listening, so the first address tried cannot answer.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final EditText address = (EditText) settings.findViewById(R.id.etServerIP);

        address.setText("127.0.0.1:" + closedPort);
        settings.findViewById(R.id.btnTestIP).performClick();
        // waitFor idles the looper until the field's text colour reaches the value expected after
        // a failed connection. Only after that point does it mean anything that no server address
        // was saved.
        waitFor(() -> address.getCurrentTextColor() == Color.parseColor("#FFD50000"));
        assertNull(standIn.prefs.getServerIP());

        // The second attempt uses the live server's address. It should be saved exactly as typed
        // and announced by a toast.
        address.setText(standIn.server.getAddress());
        settings.findViewById(R.id.btnTestIP).performClick();
        waitFor(() -> address.getCurrentTextColor() == Color.parseColor("#FF00C853"));
        assertEquals(standIn.server.getAddress(), standIn.prefs.getServerIP());
        assertEquals("Connection established", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activeClinicIsNamedAndItsDetailsSavedWithNoUpdatePrompt() throws Exception {
        standIn = new StandIn().configure(StandIn.CLINIC);
        // PausedExecutorService holds AsyncTask work until runAll() is called, and runAll()
        // returns how many tasks it ran. The assert of 1 means exactly one such task was queued
        // while the main screen opened and named the clinic.
        PausedExecutorService versionCheck = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(versionCheck);
        MainActivity main = standIn.openMain().get();
        assertEquals(1, versionCheck.runAll());
        // Idling after runAll lets the task's result reach the main thread. This has to happen
        // before the assertions that check no dialog appeared.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sunrise Clinic", StandIn.text(main, R.id.tvClinicName));
        assertEquals("Dr. Rao", standIn.prefs.getDrName());
        assertEquals("4321", standIn.prefs.getLocationPassword());
        // The store page still lists the default version the server starts with, so no update
        // prompt is expected.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerStoreVersionPromptsForTheUpdate() throws Exception {
        standIn = new StandIn().configure(StandIn.CLINIC);
        // Raising the version that the store page lists makes the app's version check see a newer
        // release.
        standIn.server.setStoreVersion("1.6");
        MainActivity main = standIn.openMain().get();

        // The prompt only appears after the page is fetched, so the test polls for its message
        // instead of reading it at once.
        waitFor(() -> dialogText(android.R.id.message).contains("An update to this application is found"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button should start a VIEW intent whose data ends with the store
        // details path for this package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=garnovex.in.hmslite"));
    }

    @Test
    public void slowStorePageDoesNotHoldUpTheMainScreen() throws Exception {
        standIn = new StandIn().configure(StandIn.CLINIC);
        ActivityController<MainActivity> controller = standIn.openMain();
        TextView name = (TextView) controller.get().findViewById(R.id.tvClinicName);
        // Clearing the name lets the wait below see a fresh status check started by the resume,
        // not the one left over from opening the screen.
        name.setText("");
        // A backlog of 1 and no accept calls: a client's connection is queued but never gets an
        // HTTP reply, so the store page never answers.
        try (ServerSocket silentStore = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The app reads this static field for the version check's address. Each new StandIn
            // sets it again, so it only affects this test.
            Config.URL_APP_STORE_PAGE = "http://127.0.0.1:" + silentStore.getLocalPort() + "/store";
            long start = System.currentTimeMillis();
            controller.pause().resume();
            waitFor(() -> name.getText().toString().equals("Sunrise Clinic"));
            // Resume must fill in the clinic name within 3000 ms even though the store request
            // never completes. This shows the version check does not hold up the status check.
            assertTrue(System.currentTimeMillis() - start < 3000);
        }
    }

    @Test
    public void unknownClinicWipesSettingsAndAsksForTheClinicIdAgain() throws Exception {
        // The server has no clinic with this id, so the status check gets its not-registered
        // reply.
        standIn = new StandIn().configure("C999");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> standIn.prefs.getClinicId() == null);

        assertNull(standIn.prefs.getServerIP());
        // Besides the clinic id, the app is expected to clear the saved server address and send
        // the user to ConfigurationActivity.
        assertEquals(ConfigurationActivity.class.getName(), StandIn.startedClass(main));
    }

    @Test
    public void deactivatedClinicAndClinicOnHolidayAreBlocked() throws Exception {
        standIn = new StandIn().configure("C102");
        // Adds clinic C102 as a copy of the standard clinic line with its status changed to
        // deactivated.
        standIn.server.addClinic("C102" + StandIn.CLINIC_LINE.replace(",active,", ",deactivated,"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dialogText(android.R.id.message).contains("Your clinic is deactivated"));

        // The second half adds a holiday on today's date for shift 1 to the default clinic; the
        // server checks holidays only after checking the clinic status.
        standIn.server.clinic(StandIn.CLINIC).holidays.add(java.time.LocalDate.now() + "/1");
        // The first half left the saved clinic id at C102. Setting it back makes the next main
        // screen check the clinic that has the holiday.
        standIn.prefs.setCLinicId(StandIn.CLINIC);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dialogText(android.R.id.message).contains("Your clinic is on holiday"));
    }

    @Test
    public void serverDownShowsTheAlertAndRetryAsksAgain() throws Exception {
        standIn = new StandIn().configure(StandIn.CLINIC);
        // Remember the port, then stop the server so the status check finds nothing listening
        // there.
        int port = standIn.server.getPort();
        standIn.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialogText(R.id.txtmessage).equals("Unable to establish internet connection to server"));

        // Starts a new server with the same default clinic on the same port, so the address that
        // configure() saved points at it again. Pressing Retry (btnOk) should then name the
        // clinic. Assigning it to the field lets the teardown stop this server.
        standIn = new StandIn(port);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> StandIn.text(main, R.id.tvClinicName).equals("Sunrise Clinic"));
    }
}
