/*
 * Drives future booking and the queue reset on MainActivity against the server that StandInTest
 * starts, whose clinic runs shift 1 with 20 tokens and shift 2 with 15. Both flows pick a date,
 * wait for the shift chooser built from the server's reply, and then act on shift 1. The helpers
 * cover the date picker, the chooser and the booking details dialog. Results are checked on screen
 * and in the server's clinic record, which some tests also fill directly with booked tokens.
 */
package garnovex.in.hmslite;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static garnovex.in.hmslite.StandIn.answer;
import static garnovex.in.hmslite.StandIn.dialogText;
import static garnovex.in.hmslite.StandIn.panelReceived;
import static garnovex.in.hmslite.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import garnovex.in.hmslite.helper.PrefManager;
import pqm.PqmServer;

/**
 * Future booking and queue reset: both look up the day's shifts and go on by the shift picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftFlowsTest extends StandInTest {

    /**
     * The chooser is only filled once the server answers, so the helper waits until the latest
     * dialog has the shift 1 row. Until then the latest dialog can be a different one.
     */
    private static Dialog shiftChooser() {
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout1) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void pickDate(MainActivity main, LocalDate date) {
        main.findViewById(R.id.btnFutureBooking).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, hence getMonthValue() - 1: March, value 3, becomes
        // 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(BUTTON_POSITIVE).performClick();
        // Idling runs the work that the button click posted before the caller looks for the next
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Books shift 1 of the date and returns the booking's reply. */
    private static String book(MainActivity main, LocalDate date, String mobile) {
        pickDate(main, date);
        shiftChooser().findViewById(R.id.layout1).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.etNamePrompt)).setText("Meena");
        ((EditText) details.findViewById(R.id.etMobPrompt)).setText(mobile);
        details.findViewById(R.id.btnOk).performClick();
        // The confirmation only arrives after the server's reply, so the helper polls for it.
        waitFor(() -> dialogText(R.id.txtmessage).contains("Booking confirmed"));
        return dialogText(R.id.txtmessage);
    }

    /** The main screen as it is when it was opened the day before and left open past midnight. */
    private static void openedYesterday(MainActivity main) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Sets MainActivity's private Calendar field c by reflection; the name given here must
        // match the activity's field or setField fails.
        ReflectionHelpers.setField(main, "c", yesterday);
    }

    @Test
    public void futureBookingGivesTheNextTokenOfTheShiftEvenNextMonth() {
        MainActivity main = standIn.openMain().get();
        // The first of next month crosses a month boundary, which also exercises the month
        // conversion in pickDate.
        LocalDate nextMonth = LocalDate.now().plusMonths(1).withDayOfMonth(1);

        pickDate(main, nextMonth);
        Dialog chooser = shiftChooser();
        assertEquals(nextMonth.toString(), text(chooser, R.id.txtDate));
        assertEquals("09:30 to 13:00", text(chooser, R.id.txtTime1));
        // The server reports a shift's free tokens: 20 maximum minus 0 booked gives 20.
        assertEquals("20", text(chooser, R.id.txtToken1));
        assertEquals("17:00 to 20:00", text(chooser, R.id.txtTime2));
        // Dismissing the chooser leaves book() to open and use a chooser of its own.
        chooser.dismiss();

        // The server numbers each booking as the list size plus one, so the first booking gets 1
        // and the second gets 2. The second booking's mobile sits at index 1 of the shift's list.
        assertTrue(book(main, nextMonth, "9876543210").endsWith("Your token number is 1\n and booking date is " + nextMonth));
        assertTrue(book(main, nextMonth, "9876543211").contains("Your token number is 2"));
        assertEquals("9876543211", clinic.booked(nextMonth.toString(), "1").get(1).mobile);
    }

    @Test
    public void bookingRefusesAFullShiftABadMobileAndADateNotAfterToday() {
        MainActivity main = standIn.openMain().get();
        LocalDate tomorrow = LocalDate.now().plusDays(1);

        pickDate(main, tomorrow);
        shiftChooser().findViewById(R.id.layout1).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.etMobPrompt)).setText("6876543210");
        details.findViewById(R.id.btnOk).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtError).getVisibility());
        assertEquals("Enter valid mobile number", text(details, R.id.txtError));
        details.dismiss();

        // Fills all 20 tokens of shift 1 directly in the server record, so the shift reply offers
        // 20 - 20 = 0 free.
        for (int t = 1; t <= 20; t++) {
            clinic.booked(tomorrow.toString(), "1").add(new PqmServer.Token(t, "9876543210", "Patient", true));
        }
        pickDate(main, tomorrow);
        shiftChooser().findViewById(R.id.layout1).performClick();
        assertEquals("Booking Closed", dialogText(R.id.txtmessage));
        // Still 20 bookings: choosing the full shift only showed the closed message and added
        // nothing.
        assertEquals(20, clinic.booked(tomorrow.toString(), "1").size());

        // With the screen's date moved back a day, picking today is expected to be refused with
        // the invalid-date message.
        openedYesterday(main);
        pickDate(main, LocalDate.now());
        assertEquals("Select valid date", dialogText(R.id.txtmessage));
    }

    private void reset(MainActivity main, String password) {
        main.findViewById(R.id.btnReset).performClick();
        answer(BUTTON_POSITIVE, R.id.etPasswordPrompt, password);
    }

    @Test
    public void resetStartsTheShiftFromTheServersHighestBookedToken() throws Exception {
        // Automatic time and automatic time zone are both turned on; the last test shows that
        // AUTO_TIME 0 sends reset to the date settings instead.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        // Three tokens booked for today's shift 1. The reset is expected to start from them, so
        // the highest one, 3, becomes the issued count.
        for (int t = 1; t <= 3; t++) {
            clinic.booked(LocalDate.now().toString(), "1").add(new PqmServer.Token(t, "98765432" + (10 + t), "Patient", true));
        }
        // Non-zero counters and a VVIP issue list make their resets visible.
        standIn.prefs.setIssueVariable(9);
        standIn.prefs.setDisplayVariable(4);
        standIn.prefs.setCompleteVariable(3);
        standIn.prefs.setVVIPIssueList("0,12");
        // pairPanel sets btCheck to 0. Waiting for 1 below means the app has connected to the
        // panel's socket, which panelReceived reads later.
        standIn.pairPanel();
        MainActivity main = standIn.openMain().get();
        waitFor(() -> PrefManager.btCheck == 1);

        reset(main, "0000");
        assertEquals("Enter correct password", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the issue counter at 9.
        assertEquals(9, standIn.prefs.getIssueVariable());

        // Moves the screen's date back a day before the reset; the chooser must still show today's
        // date.
        openedYesterday(main);
        reset(main, "1234");
        assertEquals(LocalDate.now().toString(), text(shiftChooser(), R.id.txtDate));
        shiftChooser().findViewById(R.id.layout1).performClick();
        // The server's reset reply carries the highest token booked for today's shift 1, the max
        // of 1, 2 and 3, which is 3. It also puts those bookings back into its queue.
        waitFor(() -> dialogText(R.id.txtmessage).contains("Maximum issue token is 3"));
        assertEquals("Token issued : 3", StandIn.text(main, R.id.tvToken));
        assertEquals("Token display : 0", StandIn.text(main, R.id.tvTokenDisplay));
        assertEquals(0, standIn.prefs.getCompleteVariable());
        assertEquals("0", standIn.prefs.getVVIPList());
        assertEquals("0", standIn.prefs.getVVIPIssueList());
        // The exact frame the panel should have received. panelReceived drains the socket's sink,
        // so it holds only what was sent since the last read.
        assertEquals("$7=P000#", panelReceived(main));
        // The server's queue now holds the three booked tokens.
        assertEquals(3, clinic.queue.size());

        // With a max token of 2, below the 3 booked tokens, the issue counter is expected to end
        // at 2.
        standIn.prefs.setMaxToken("2");
        reset(main, "1234");
        shiftChooser().findViewById(R.id.layout1).performClick();
        waitFor(() -> standIn.prefs.getIssueVariable() == 2);
    }

    @Test
    public void resetWithoutAutomaticTimeOpensTheDateSettings() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        MainActivity main = standIn.openMain().get();

        main.findViewById(R.id.btnReset).performClick();
        // With AUTO_TIME 0, pressing reset is expected to start the system date settings screen.
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
