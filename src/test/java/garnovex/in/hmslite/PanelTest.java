/*
 * Robolectric tests of MainActivity's Bluetooth link to the display panel. They cover the connect
 * on resume, the troubleshoot pattern, the prompts when no panel is chosen, and the dialogs and
 * toast shown when the connect or the socket creation fails. Each test pairs a panel with
 * pairPanel, or leaves it out, opens MainActivity and checks toasts, dialogs, started activities
 * and panelReceived.
 */
package garnovex.in.hmslite;

import static garnovex.in.hmslite.StandIn.dialogText;
import static garnovex.in.hmslite.StandIn.panelReceived;
import static garnovex.in.hmslite.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import garnovex.in.hmslite.helper.PrefManager;

/**
 * The display panel connection, and help with its troubleshoot.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest extends StandInTest {

    /**
     * Works only while MainActivity's help dialog is the latest dialog, since the troubleshoot
     * button is looked up in that dialog.
     */
    private static void troubleshoot(MainActivity main) {
        main.findViewById(R.id.btnHelp1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTroubleShoot).performClick();
    }

    @Test
    public void savedPanelConnectsOnResumeAndTroubleshootSendsTheTestPattern() throws Exception {
        standIn.pairPanel();
        MainActivity main = standIn.openMain().get();
        // btCheck is a static field, so waitFor can poll it while the connect finishes on another
        // thread.
        waitFor(() -> PrefManager.btCheck == 1);
        assertEquals("H", ReflectionHelpers.getField(main, "btconnectionFlag"));

        troubleshoot(main);
        // The troubleshoot pattern is all the panel has received since connecting, and the
        // dialog's tbsMsg view becomes visible.
        assertEquals("$7=AAAA#", panelReceived(main));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tbsMsg).getVisibility());
    }

    @Test
    public void withoutAPanelHelpSaysSoAndInitAsksForOne() throws Exception {
        // No panel is paired and use_bt is not set to 1 here, so the help button answers with a
        // toast.
        MainActivity main = standIn.openMain().get();
        troubleshoot(main);
        assertEquals("You selected not to use display panel.", ShadowToast.getTextOfLatestToast());

        // With use_bt set to 1 but no panel saved, a freshly set-up MainActivity starts
        // BTSettingsActivity so a panel can be picked.
        standIn.prefs.setUseBt(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(BTSettingsActivity.class.getName(), StandIn.startedClass(main));
    }

    @Test
    public void failedConnectOffersRetryAndBluetoothSettings() throws Exception {
        standIn.pairPanel();
        // Closing a socket to the paired panel's address with this UUID before MainActivity opens
        // is how the test makes the activity's connect fail.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandIn.PANEL_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        socket.close();
        MainActivity main = standIn.openMain().get();
        waitFor(() -> dialogText(R.id.txtmessage).equals("Connection Failed"));
        Dialog alert = ShadowDialog.getLatestDialog();
        // The first failure dialog offers only OK. OK retries, and the second failure dialog's
        // btnNo2 starts BTSettingsActivity.
        assertEquals(View.GONE, alert.findViewById(R.id.btnNo).getVisibility());

        alert.findViewById(R.id.btnOk).performClick();
        // The new dialog must be a different object from the first, which shows the retry actually
        // ran.
        waitFor(() -> ShadowDialog.getLatestDialog() != alert && dialogText(R.id.txtmessage).equals("Connection Failed"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo2).performClick();
        assertEquals(BTSettingsActivity.class.getName(), StandIn.startedClass(main));
    }

    /** A paired panel that offers no serial port service, so no socket to it can be made. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPanelWithoutService extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Every socket creation throws IOException, the case the test below checks.
            throw new IOException("no service record");
        }
    }

    @Test
    @Config(shadows = ShadowPanelWithoutService.class)
    public void failedSocketCreationIsToldWithoutACrash() throws Exception {
        // Uncaught exceptions on any thread are collected instead of ending the run, and the old
        // handler is put back afterwards. The list must stay empty.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            standIn.pairPanel();
            standIn.openMain();
            waitFor(() -> "Socket creation failed".equals(ShadowToast.getTextOfLatestToast()));
            // The 200 ms pause after the toast gives a crash on another thread time to reach the
            // handler.
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
    }
}
