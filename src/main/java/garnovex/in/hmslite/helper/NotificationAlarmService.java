/*
 * A started Service that cannot be bound. On each start it posts the clinic id to the token
 * endpoint and handles the reply the way BackNotification does: code 100 sets the PrefManager
 * flags and broadcasts MY_ACTION with the display value. mStatusChecker builds and posts a
 * notification whose tap opens MainActivity. startRepeatingTask runs it once, on the caller's
 * thread.
 */
package garnovex.in.hmslite.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import garnovex.in.hmslite.MainActivity;
import garnovex.in.hmslite.R;
import garnovex.in.hmslite.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAlarmService extends Service {


    /**
     * This is the same action string as BackNotification.MY_ACTION, so one receiver registration
     * hears both senders.
     */
    public static String MY_ACTION = "my_action";
    public static final int SERVICE_ID = 0;
    public int counter = 0;
    private Timer timer;
    private TimerTask timerTask;
    int icon = R.drawable.pqm_final_file;
    int mNotificationId = 1;
    private ComponentName componentName;
    PrefManager prefrenceManager;
    JobParameters params;
    JobInfo jobInfo;
    long oldTime = 0;

    private JobScheduler jobScheduler;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The PrefManager is created again on each start, before CallJson reads the server IP and
        // clinic id from it.
        prefrenceManager = new PrefManager(this);

        CallJson();
    }

    private void CallJson() {

        Log.e("Check Call Json", " ok");

        // The host comes from PrefManager's server IP, not from Config's URLs.
        String Url = "http://" + prefrenceManager.getServerIP() + "/pqm/pqm_lite/json_pqm_token.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("RESPONSE", response);
                JSONObject jsonObject;

                try {

                    // getting json response code

                    jsonObject = new JSONObject(response);
                    Log.e("Services Response", " "+jsonObject);
                    // The reply must nest an object under error_code, e.g.
                    // {"error_code":{"error_code":100}}. Any other shape throws JSONException.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("error_code");
                    Log.e("Services 1", " "+jsonObject1);

                    int error_code = jsonObject1.getInt("error_code");

                    Log.e("Services 1", " "+error_code);
                    if (error_code == 100) {

                        // This sets the static flag that other PrefManager users read.
                        PrefManager.setTextCheck=1;

                        prefrenceManager.setFunCallNext(1);
                        Log.d("Services Conditation", " false");

                        // The broadcast carries the display value, turned into a string by
                        // concatenation, under token_Display.
                        Intent intent = new Intent();
                        intent.setAction(MY_ACTION);
                        intent.putExtra("token_Display", ""+ prefrenceManager.getDisplayVariable());
                        sendBroadcast(intent);

                    }

                } catch (JSONException e) {
                    Log.e("Services JSON Exception", " "+e.toString());
                    // When the reply cannot be parsed, the flag is set only while getCheck() is 0.
                    if (prefrenceManager.getCheck()==0){
                        PrefManager.setTextCheck=1;

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Errors are only logged, and nothing here retries beyond the retry policy.
                Log.d("RESPONSE ERROE", e.toString());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // clinic_id is the only posted form parameter.
                params.put("clinic_id", prefrenceManager.getClinicId());
                return params;
            }

        };
        String req_queue = "Stringaddress";
        // The timeout is 5000 ms with one retry, which waits 5000 + 5000 × 1.0 = 10,000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));
        AppController.getInstance().cancelPendingRequests(strReq);
        // The request shares the Stringaddress tag with BackNotification's requests on the
        // AppController queue.
        AppController.getInstance().addToRequestQueue(strReq, req_queue);
    }


    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            Intent myIntent = new Intent(NotificationAlarmService.this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the top and finishes the activities
            // above it.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(NotificationAlarmService.this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // setAutoCancel(false) keeps the notification in the shade after it is tapped.
            Notification notification = new NotificationCompat.Builder(NotificationAlarmService.this)
                    .setSmallIcon(R.drawable.pqm_final_file)
                    .setContentTitle("Testing Message")
                    .setContentText("New Notification")
                    .setAutoCancel(false)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager notification_manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each run replace the previous notification instead of adding
            // another.
            notification_manager.notify(0, notification);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }


    void startRepeatingTask() {
        // The notification code runs once, directly on the calling thread.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
    }
}
