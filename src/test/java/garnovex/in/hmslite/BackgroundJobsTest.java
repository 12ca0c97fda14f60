/*
 * Robolectric tests of the periodic poll job, the reschedule on boot, and the holiday cancellation
 * adapter, run against the clinic server that StandInTest supplies. Each test first sets the
 * clinic's queue or holidays and the prefs. It then drives BackNotification,
 * NotificationAlarmService, MainActivity or CancelHolidayAdapter. waitFor is used for results that
 * arrive asynchronously: on screen, in the prefs, in toasts, or in the clinic's records.
 */
package garnovex.in.hmslite;

import static garnovex.in.hmslite.StandIn.waitFor;
import static garnovex.in.hmslite.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garnovex.in.hmslite.helper.BackNotification;
import garnovex.in.hmslite.helper.CancelHolidayAdapter;
import garnovex.in.hmslite.helper.CancelHolidayPOJO;
import garnovex.in.hmslite.helper.Config;
import garnovex.in.hmslite.helper.NotificationAlarmService;
import pqm.PqmServer;

/**
 * The background poll, the reschedule after boot and the holiday cancellation list against the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends StandInTest {
    /**
     * The application context and its JobScheduler, where the code under test puts the poll job;
     * pollJob reads it back.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    /**
     * Asserts that exactly one job is pending, with id 1 and BackNotification as its service, and
     * returns it. Calling it right after cancelAll checks that a run scheduled the next poll.
     */
    private JobInfo pollJob() {
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(1, pending.get(0).getId());
        assertEquals(BackNotification.class.getName(), pending.get(0).getService().getClassName());
        return pending.get(0);
    }

    @Test
    public void pollAdvancesTheQueueOnceWhenTheDoctorCallsNext() {
        // isOnline() would open a page outside this machine while a network is reported.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Two tokens are in the clinic's queue and the issue count is 2, so each of the two later
        // callNext steps can move the display by one.
        clinic.queue.put(1, new PqmServer.Token(1, "9876543210", "Meena", false));
        clinic.queue.put(2, new PqmServer.Token(2, "9876543211", "Ravi", false));
        standIn.prefs.setIssueVariable(2);
        ActivityController<MainActivity> controller = standIn.openMain();
        MainActivity main = controller.get();
        // 600000 ms is a 10-minute minimum delay before the poll, on any network type.
        assertEquals(600000, pollJob().getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, pollJob().getNetworkType());

        // The job is cleared and onStartJob is run by hand. The pollJob call after it proves that
        // the run scheduled the next poll itself.
        jobs.cancelAll();
        Robolectric.buildService(BackNotification.class).create().get().onStartJob(null);
        pollJob();
        // After more than 3.5 s the display still reads 0, because the server has not called any
        // token yet.
        long oneTimerTick = System.currentTimeMillis() + 3500;
        waitFor(() -> System.currentTimeMillis() > oneTimerTick);
        assertEquals("Token display : 0", text(main, R.id.tvTokenDisplay));

        // Each callNext on the server is picked up by one poll. The poll moves the display to that
        // token and adds it to clinic.shown.
        standIn.server.callNext(StandIn.CLINIC);
        Robolectric.buildService(BackNotification.class).create().get().onStartJob(null);
        waitFor(() -> text(main, R.id.tvTokenDisplay).equals("Token display : 1") && clinic.shown.equals(Arrays.asList(1)));

        standIn.server.callNext(StandIn.CLINIC);
        // A start command to NotificationAlarmService takes the same step as the job, and it
        // raises no dialog.
        Robolectric.buildService(NotificationAlarmService.class).create().startCommand(0, 1);
        waitFor(() -> text(main, R.id.tvTokenDisplay).equals("Token display : 2") && clinic.shown.equals(Arrays.asList(1, 2)));
        assertNull(ShadowDialog.getLatestDialog());

        // Once the activity is destroyed, a set funCallNext flag stays 1 and the display count
        // stays 2 across another 3.5 s.
        controller.pause().stop().destroy();
        standIn.prefs.setFunCallNext(1);
        long afterATick = System.currentTimeMillis() + 3500;
        waitFor(() -> System.currentTimeMillis() > afterATick);
        assertEquals(1, standIn.prefs.getFunCallNext());
        assertEquals(2, standIn.prefs.getDisplayVariable());
    }

    @Test
    public void slowNetworkCheckDoesNotHoldUpThePoll() throws Exception {
        // The check's page is asked of a proxy on this machine that takes the request and never
        // answers; it is closed after 3 s.
        ServerSocket slowProxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The accept at the end gives up after 5 s, so the test cannot hang if no connection ever
        // comes.
        slowProxy.setSoTimeout(5000);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(slowProxy.getLocalPort()));
        new Thread(() -> {
            try {
                Thread.sleep(3000);
                slowProxy.close();
            } catch (InterruptedException | IOException e) {
                throw new AssertionError(e);
            }
        }).start();
        try {
            long start = System.currentTimeMillis();
            // onStartJob must return within 1 s even though the check's request hangs until the
            // proxy closes, so the check must not block the caller.
            Robolectric.buildService(BackNotification.class).create().get().onStartJob(null);
            assertTrue(System.currentTimeMillis() - start < 1000);
            // The accept confirms the request did reach the proxy. It has to run before the thread
            // closes the socket at 3 s.
            slowProxy.accept().close();
        } finally {
            // The properties are cleared in finally so later tests do not go through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void bootSchedulesThePollAgain() {
        // The boot broadcast is only delivered when the main looper is idled, and the receiver
        // must schedule the same 10-minute job.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600000, pollJob().getMinLatencyMillis());
    }

    @Test
    public void cancellingAHolidayHidesItsRowAndARefusalKeepsIt() {
        // Only the first row's holiday, on shift 1, exists on the server, so the second row's
        // cancel has nothing to match.
        clinic.holidays.add("2099-01-01/1");
        standIn.prefs.setCLinicId1(StandIn.CLINIC);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new Config(screen).getServerSettings();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(new CancelHolidayAdapter(new ArrayList<>(Arrays.asList(new CancelHolidayPOJO("2099-01-01", "1"),
                new CancelHolidayPOJO("2099-01-02", "2"))), screen, "panel1", "pass1"));
        screen.setContentView(list);
        // Idling the main looper lays out the RecyclerView so that getChildAt returns the rows.
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.getChildAt(0);
        assertEquals("2099-01-01", ((TextView) first.findViewById(R.id.holidayDate)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.shift)).getText().toString());
        first.findViewById(R.id.txtCancelHoliday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Holiday on 2099-01-01 cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, clinic.holidays.size());

        // One more second lets the list settle after the removal, so only one child is left and
        // index 0 is the second row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getChildCount());
        View second = list.getChildAt(0);
        assertEquals("2099-01-02", ((TextView) second.findViewById(R.id.holidayDate)).getText().toString());
        assertEquals(View.VISIBLE, second.getVisibility());
        second.findViewById(R.id.txtCancelHoliday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refusal from the server only shows its toast; the row stays in the list and stays
        // visible.
        waitFor(() -> "No holiday on 2099-01-02 for shift 2".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, second.getVisibility());
    }
}
