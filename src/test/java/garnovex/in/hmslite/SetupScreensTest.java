/*
 * Checks the two setup screens without a server. ConfigurationActivity saves the typed clinic id
 * and finishes. BTSettingsActivity lists a device bonded on Robolectric's Bluetooth shadows and
 * saves the one tapped as the display panel.
 */
package garnovex.in.hmslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garnovex.in.hmslite.helper.PrefManager;

/**
 * Setting the clinic id, and choosing the display panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

    @Test
    public void configurationSavesTheTypedClinicId() {
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etClinicId)).setText("C42");
        screen.findViewById(R.id.btnSaveClinicId).performClick();

        assertEquals("C42", new PrefManager(screen).getClinicId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickingAPairedDeviceSavesItAsThePanel() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice panel = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(panel).setName("PQM-PANEL");
        // Only this device is bonded, so the list's first entry must be it, shown as its name, a
        // newline and then its address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(panel));

        BTSettingsActivity screen = Robolectric.buildActivity(BTSettingsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lvPairedDevices);
        assertEquals("PQM-PANEL\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        // Tapping the entry should save the name and the address as separate preferences and
        // finish the screen.
        shadowOf(list).performItemClick(0);

        PrefManager prefs = new PrefManager(screen);
        assertEquals("PQM-PANEL", prefs.getBluetoothName());
        assertEquals("00:11:22:33:44:55", prefs.getBluetoothAddress());
        assertTrue(screen.isFinishing());
    }
}
