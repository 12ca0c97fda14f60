/*
 * Shows each bonded Bluetooth device as a name-and-address row. A tap saves that device's name and
 * address through PrefManager and closes the screen. The devices list and the rows list are filled
 * in the same order, so a row's position indexes its device in the click handler.
 */
package garnovex.in.hmslite;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import garnovex.in.hmslite.helper.PrefManager;

/**
 * Lists the paired Bluetooth devices. The one picked becomes the display panel that
 * MainActivity.init connects to.
 */
public class BTSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_settings);
        final PrefManager mPrefManager = new PrefManager(this);
        // The bonded set is copied into a list so the click handler can index it by position. With
        // no bonded devices, the list and the screen are empty.
        final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        List<String> rows = new ArrayList<String>();
        for (BluetoothDevice device : devices) {
            rows.add(device.getName() + "\n" + device.getAddress());
        }

        ListView lvPairedDevices = (ListView) findViewById(R.id.lvPairedDevices);
        lvPairedDevices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        lvPairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Name and address both come from the tapped device; finish then returns to
                // whichever screen opened this one.
                mPrefManager.setBluetoothName(devices.get(position).getName());
                mPrefManager.setBluetoothAddress(devices.get(position).getAddress());
                finish();
            }
        });
    }
}
