package garnovex.in.hmslite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import garnovex.in.hmslite.helper.Config;
import garnovex.in.hmslite.helper.PrefManager;
import pqm.PqmServer;

/**
 * Starts the PQM stand-in (stubs/) on 127.0.0.1 with one active clinic, saves the settings a
 * user saves on the settings and clinic id screens, and waits for the server's replies.
 */
final class StandIn {
    static final String CLINIC = "C100";
    static final String CLINIC_LINE = ",Sunrise Clinic,12 Market Road,Asha,9876500011,Dr. Rao,4321,active,panel1,pass1,09:30-13:00/20,17:00-20:00/15";

    static final String PANEL_ADDRESS = "00:11:22:33:44:55";

    final PqmServer server;
    final PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());

    StandIn() throws IOException {
        this(0);
    }

    StandIn(int port) throws IOException {
        server = new PqmServer(port).start();
        server.addClinic(CLINIC + CLINIC_LINE);
        Config.URL_APP_STORE_PAGE = server.getStorePageUrl();
    }

    /** Server address, device id 7, max token 50 and the clinic id, as the user saves them. */
    StandIn configure(String clinicId) {
        prefs.setServerIP(server.getAddress());
        prefs.setDeviceID("7");
        prefs.setMaxToken("50");
        prefs.setCLinicId(clinicId);
        return this;
    }

    /** Pairs a display panel on Robolectric's Bluetooth shadows and saves it as the app's panel, use_bt 1. */
    StandIn pairPanel() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice panel = adapter.getRemoteDevice(PANEL_ADDRESS);
        shadowOf(panel).setName("PQM-PANEL");
        shadowOf(adapter).setBondedDevices(Collections.singleton(panel));
        prefs.setUseBt(1);
        prefs.setBluetoothName("PQM-PANEL");
        prefs.setBluetoothAddress(PANEL_ADDRESS);
        PrefManager.btCheck = 0;
        return this;
    }

    /** The frames the panel's socket has received since the last call. */
    static String panelReceived(MainActivity main) throws IOException {
        BluetoothSocket socket = ReflectionHelpers.getField(main, "mBTSocket");
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] frames = new byte[sink.available()];
        sink.read(frames);
        return new String(frames, "US-ASCII");
    }

    /** Types into the latest dialog's fields (id, text, id, text...) and presses its button. */
    static void answer(int button, Object... fieldsAndTexts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen and waits for the clinic status check to name the clinic. */
    ActivityController<MainActivity> openMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final TextView name = (TextView) controller.get().findViewById(R.id.tvClinicName);
        waitFor(() -> name.getText().length() > 0);
        return controller;
    }

    /** Runs the main thread's work until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** The text a screen's TextView shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The class of the activity the screen started last (and not yet looked at). */
    static String startedClass(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** The text of a view in the latest dialog (android.R.id.message for a plain alert's message). */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    void stop() {
        server.stop();
    }
}
