/*
 * Robolectric tests of MainActivity's token buttons: issue, VIP issue, next, VIP display, skip,
 * enquire, remaining and search. Each test fills the clinic's queue with queueOf or through the
 * buttons, and answers prompts with answer. It then checks screen texts, toasts and dialogs, the
 * prefs, the clinic's queue and shown records, and what the panel received.
 */
package garnovex.in.hmslite;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static garnovex.in.hmslite.StandIn.answer;
import static garnovex.in.hmslite.StandIn.dialogText;
import static garnovex.in.hmslite.StandIn.panelReceived;
import static garnovex.in.hmslite.StandIn.waitFor;
import static garnovex.in.hmslite.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garnovex.in.hmslite.helper.PrefManager;
import pqm.PqmServer;

/**
 * The token queue jobs of the main screen against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueJobsTest extends StandInTest {

    /** Today's queue as the stand-in holds it after tokens 1..n were issued. */
    private void queueOf(int n) {
        // Token t gets a mobile whose last two digits are 10 + t (t = 3 gives 13), so no two
        // tokens share a mobile. Setting the issue count to n lets the screen treat tokens 1 to n
        // as issued.
        for (int t = 1; t <= n; t++) {
            clinic.queue.put(t, new PqmServer.Token(t, "98765432" + (10 + t), "Patient " + t, false));
        }
        standIn.prefs.setIssueVariable(n);
    }

    private static void next(MainActivity main) {
        main.findViewById(R.id.btnDisplayNext).performClick();
        // Five seconds of main-looper time let the work started by the click run before the
        // display is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void issue(MainActivity main, int button, String mobile, int issuedAfter) {
        main.findViewById(button).performClick();
        answer(BUTTON_POSITIVE, R.id.etNamePrompt, "Meena", R.id.etMobPrompt, mobile);
        // Blocks until the issue count reaches issuedAfter, the sign that the token was recorded.
        waitFor(() -> standIn.prefs.getIssueVariable() == issuedAfter);
    }

    @Test
    public void issueTokenRecordsItAndRefusesBadMobilesAndTheLimit() {
        MainActivity main = standIn.openMain().get();
        // The first issue gives token 1. The clinic stores it with its mobile, and a dialog names
        // the patient and mobile.
        issue(main, R.id.btnIssue, "9876543210", 1);

        assertEquals("Token issued : 1", text(main, R.id.tvToken));
        assertEquals("9876543210", clinic.queue.get(1).mobile);
        assertTrue(dialogText(android.R.id.message).contains("Token 1 issued to Meena (9876543210)"));

        // Each bad mobile gets the toast, and after a second of idling the clinic still holds only
        // one token.
        for (String bad : Arrays.asList("6876543210", "9111115432")) {
            main.findViewById(R.id.btnIssue).performClick();
            answer(BUTTON_POSITIVE, R.id.etMobPrompt, bad);
            assertEquals("Enter valid mobile number", ShadowToast.getTextOfLatestToast());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, clinic.queue.size());

        // With the limit at 1 and one token already issued, the button refuses at once with a
        // toast.
        standIn.prefs.setMaxToken("1");
        main.findViewById(R.id.btnIssue).performClick();
        assertEquals("Maximum token issue limit reached.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipIssueTakesAFreeNumberAboveTheIssuedOnesAndNormalIssueSkipsIt() {
        MainActivity main = standIn.openMain().get();
        issue(main, R.id.btnIssue, "9876543210", 1);

        main.findViewById(R.id.btnVIPIssue).performClick();
        answer(BUTTON_POSITIVE, R.id.etMobPrompt, "9876543211");
        // A VIP issue with no token number is refused, and asking for token 1, which is issued,
        // gets "Already issued".
        assertEquals("Enter valid token number", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btnVIPIssue).performClick();
        answer(BUTTON_POSITIVE, R.id.etVIPIssueTokenNo, "1", R.id.etMobPrompt, "9876543211");
        assertEquals("Already issued", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btnVIPIssue).performClick();
        // Token 2 is asked for twice. The first request gets 2; the second gets 3, and the clinic
        // stores the second mobile on token 3. The VIP issue list then reads ",2,3".
        answer(BUTTON_POSITIVE, R.id.etVIPIssueTokenNo, "2", R.id.etMobPrompt, "9876543211");
        waitFor(() -> clinic.queue.containsKey(2));
        main.findViewById(R.id.btnVIPIssue).performClick();
        answer(BUTTON_POSITIVE, R.id.etVIPIssueTokenNo, "2", R.id.etMobPrompt, "9876543212");
        waitFor(() -> clinic.queue.containsKey(3));
        assertEquals("9876543212", clinic.queue.get(3).mobile);
        assertEquals(",2,3", standIn.prefs.getVVIPIssueList());

        // A normal issue then passes over 2 and 3 and gives token 4.
        issue(main, R.id.btnIssue, "9876543213", 4);
        assertEquals("Token issued : 4", text(main, R.id.tvToken));
        assertEquals("9876543213", clinic.queue.get(4).mobile);

        // With the limit at 6, token 5 is given. Asking for 5 again ends in "Failed to give
        // token": no token 6 is made, and the issue button is enabled again.
        standIn.prefs.setMaxToken("6");
        main.findViewById(R.id.btnVIPIssue).performClick();
        answer(BUTTON_POSITIVE, R.id.etVIPIssueTokenNo, "5", R.id.etMobPrompt, "9876543214");
        waitFor(() -> dialogText(android.R.id.message).contains("Token 5 issued"));
        main.findViewById(R.id.btnVIPIssue).performClick();
        answer(BUTTON_POSITIVE, R.id.etVIPIssueTokenNo, "5", R.id.etMobPrompt, "9876543215");
        waitFor(() -> dialogText(android.R.id.message).contains("Failed to give token"));
        waitFor(() -> main.findViewById(R.id.btnIssue).isEnabled());
        assertFalse(clinic.queue.containsKey(6));
    }

    @Test
    public void nextShowsEachTokenOnThePanelAndSkipsOneShownOutOfTurn() throws Exception {
        queueOf(4);
        // The VIP issue list "0,3" makes token 3 the only VIP-issued token of the four, so VIP
        // display accepts 3 and refuses 9.
        standIn.prefs.setVVIPIssueList("0,3");
        standIn.pairPanel();
        MainActivity main = standIn.openMain().get();
        waitFor(() -> PrefManager.btCheck == 1);

        next(main);
        assertEquals("Token display : 1", text(main, R.id.tvTokenDisplay));
        // Each next both updates the screen and sends that token's command to the panel.
        assertEquals("$7=P001#", panelReceived(main));

        main.findViewById(R.id.btnVIPDisplay).performClick();
        answer(BUTTON_POSITIVE, R.id.etVVIPToken, "9");
        assertEquals("Token number does not exist in VIP issue list.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btnVIPDisplay).performClick();
        answer(BUTTON_POSITIVE, R.id.etVVIPToken, "3");
        // Showing 3 out of turn adds it to the VIP display list (",3"). The two next presses then
        // show 2 and 4, passing over 3, so clinic.shown ends as 1, 2, 4.
        assertEquals("$7=P003#", panelReceived(main));
        assertEquals(",3", standIn.prefs.getVVIPList());

        next(main);
        next(main);
        assertEquals("Token display : 4", text(main, R.id.tvTokenDisplay));
        assertEquals("$7=P002#$7=P004#", panelReceived(main));
        waitFor(() -> clinic.shown.equals(Arrays.asList(1, 2, 4)));
    }

    @Test
    public void bookedTokenAsksToVerifyThePatientAndAnEmptyQueueShowsZero() {
        // The only token is booked (last argument true), so next raises a dialog naming who booked
        // it. A second next finds no token: the display shows 0, one token counts as complete, and
        // clinic.shown records 1 then 0.
        clinic.queue.put(1, new PqmServer.Token(1, "9876543210", "Meena", true));
        standIn.prefs.setIssueVariable(1);
        MainActivity main = standIn.openMain().get();

        next(main);
        waitFor(() -> dialogText(android.R.id.message).contains("booked by Meena"));
        next(main);
        assertEquals("Token display : 0", text(main, R.id.tvTokenDisplay));
        assertEquals(1, standIn.prefs.getCompleteVariable());
        waitFor(() -> clinic.shown.equals(Arrays.asList(1, 0)));
    }

    @Test
    public void skipMarksTheShownTokenAndNeedsOneOnScreen() {
        queueOf(2);
        MainActivity main = standIn.openMain().get();
        CheckBox skip = (CheckBox) main.findViewById(R.id.cbSkipToken);

        // Skip is refused with a toast while the display shows 0.
        skip.setChecked(true);
        assertEquals("Cannot skip 0 number token", ShadowToast.getTextOfLatestToast());
        skip.setChecked(false);

        next(main);
        // Checking skip marks the shown token "skipped" on the server, and unchecking marks it
        // "executed". A next after a skip also marks it "executed" and leaves the following
        // token's status empty.
        skip.setChecked(true);
        waitFor(() -> clinic.queue.get(1).status.equals("skipped"));
        skip.setChecked(false);
        waitFor(() -> clinic.queue.get(1).status.equals("executed"));

        skip.setChecked(true);
        waitFor(() -> clinic.queue.get(1).status.equals("skipped"));
        next(main);
        assertEquals("Token display : 2", text(main, R.id.tvTokenDisplay));
        waitFor(() -> clinic.queue.get(1).status.equals("executed"));
        assertEquals("", clinic.queue.get(2).status);
    }

    @Test
    public void countsShowInEnquireAndRemainingAndSurviveARestart() {
        queueOf(3);
        ActivityController<MainActivity> controller = standIn.openMain();
        MainActivity main = controller.get();
        next(main);
        next(main);

        main.findViewById(R.id.btnEnquire).performClick();
        // Three tokens were issued and two nexts pressed, so one is complete and two remain; each
        // dialog message starts with a newline.
        assertEquals("\nToken completed : 1", dialogText(android.R.id.message));
        main.findViewById(R.id.btnRemaining).performClick();
        assertEquals("\nToken remaining : 2", dialogText(android.R.id.message));

        // The issued, displayed and completed counts read the same after the activity is destroyed
        // and opened again.
        controller.pause().stop().destroy();
        main = standIn.openMain().get();
        assertEquals("Token issued : 3", text(main, R.id.tvToken));
        assertEquals("Token display : 2", text(main, R.id.tvTokenDisplay));
        main.findViewById(R.id.btnEnquire).performClick();
        assertEquals("\nToken completed : 1", dialogText(android.R.id.message));
    }

    @Test
    public void searchListsTheTokensOfAMobile() {
        queueOf(2);
        // A booked token 5 with token 1's mobile is added to another day's booking list. The
        // search lists both as strings, the queue's token first.
        clinic.booked("2099-01-01", "1").add(new PqmServer.Token(5, "9876543211", "Patient 1", true));
        MainActivity main = standIn.openMain().get();

        main.findViewById(R.id.btnSearchToken).performClick();
        answer(BUTTON_POSITIVE, R.id.etMobilePrompt, "9876543211");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sampleListView) != null);
        ListView tokens = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sampleListView);
        assertEquals(2, tokens.getAdapter().getCount());
        assertEquals("1", tokens.getAdapter().getItem(0));
        assertEquals("5", tokens.getAdapter().getItem(1));

        main.findViewById(R.id.btnSearchToken).performClick();
        // An unknown mobile gets "No record found" once the server answers. A five-digit mobile is
        // refused at once, before any request.
        answer(BUTTON_POSITIVE, R.id.etMobilePrompt, "9876543299");
        waitFor(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.btnSearchToken).performClick();
        answer(BUTTON_POSITIVE, R.id.etMobilePrompt, "12345");
        assertEquals("Enter valid mobile number", ShadowToast.getTextOfLatestToast());
    }
}
