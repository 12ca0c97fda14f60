/*
 * Starts the BackNotification service on every broadcast delivered here; the incoming intent's
 * action and extras are ignored.
 */
package garnovex.in.hmslite.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver_Class extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context,BackNotification.class));
    }

}
