/*
 * Runs as a JobScheduler job that posts the clinic id to the token endpoint on the server held in
 * PrefManager, then schedules job id 1 for itself again so the next run follows. A reply carrying
 * code 100 sets the shared flags in PrefManager and broadcasts MY_ACTION with the current display
 * value to any registered receiver. onStartJob returns as soon as the request is queued, and the
 * Volley callbacks finish later without the job. If startTimer is called, the Timer helpers also
 * reschedule the job each minute.
 */
package garnovex.in.hmslite.helper;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import garnovex.in.hmslite.R;
import garnovex.in.hmslite.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BackNotification extends JobService {
    /**
     * Counts timer ticks for the log line in initializeTimerTask.
     */
    public int counter = 0;
    int icon = R.drawable.pqm_final_file;
    int mNotificationId = 1;
    private Timer timer;
    private TimerTask timerTask;
    private ComponentName componentName;
    private JobScheduler jobScheduler;
    PrefManager prefrenceManager;
    JobParameters params;
    JobInfo jobInfo;
    long oldTime = 0;

    public static String MY_ACTION = "my_action";



    // Checks connectivity, posts the token request and schedules the next run.
    @Override
    public boolean onStartJob(JobParameters params) {
        this.params = params;
        // Must be created before CallJson, which reads the server IP and clinic id from it.
        prefrenceManager=new PrefManager(this);
        Log.d("TestService", "Work to be called from here");
        // Lollipop, which this class requires, is above Gingerbread, so this branch runs on every
        // start.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            {

                Log.e("Check Sdk Version", " Ok");
                // permitAll turns off every StrictMode thread check for the thread the job starts
                // on.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        }
        // The check opens a connection, so it runs on its own thread rather than on the main
        // thread the job starts on. Its result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isOnline(BackNotification.this)) {
                    Log.e("Check Network ", " Connection Ok");
                }
            }
        }).start();

        // CallJson only queues the request, so startJobAgain runs at once and does not wait for
        // the reply.
        CallJson();
        startJobAgain();
        // Returning false tells the scheduler that this run has no work left, so jobFinished is
        // not expected.
        return false;
    }

    //start timer for some interval.
    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // The first tick comes after 60,000 ms and then one every 60,000 ms. Each tick calls
        // startJobAgain on the Timer's own thread.
        timer.schedule(timerTask, 60000, 60000);
    }

    //method that implimant time schedule
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // Each tick schedules job id 1 again, which replaces the pending job. On N and
                // later this restarts its ten-minute minimum delay.
                startJobAgain();
                    Log.i("Calling", "in timer ++++  " + (counter++ ));
            }
        };
    }

    //stop time of schedule

    public void stoptimertask() {

        // The null check lets this run before startTimer or twice. Clearing the field makes the
        // next startTimer build a new Timer, because a cancelled Timer accepts no new tasks.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("MESSAGE ", " SERVICE UNBIND");
        return super.onUnbind(intent);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("TestService", "System calling to stop the job here");
        // Returning true asks the scheduler to reschedule the job when the system stops it early.
        return true;
    }

    /**
     * Queues the next run of this same service as job id 1, so each run leads to the one after it.
     * On N and later the job runs once after at least 600,000 ms (ten minutes). On older versions
     * it repeats every ten minutes, which is slower than the one-minute period Alarm_Receiver
     * sets.
     */
    private void startJobAgain(){

        Log.e("Calling Start Job", " Again" );
        jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        componentName = new ComponentName(getApplicationContext(), BackNotification.class);
        jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            jobInfo = new JobInfo.Builder(1, componentName)
                    .setMinimumLatency(1000 * 60 * 10) //set minimum 10 minutes to Host job schedule
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).
                            setRequiresCharging(false).build();
            jobScheduler.schedule(jobInfo);
            Log.e("Calling ", " SDK 22 or more" );
        }

        else  {

          jobInfo = new JobInfo.Builder(1, componentName)
                    .setPeriodic(1000 * 60 * 10) // set givin time to host job schedule.
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).
                            setRequiresCharging(false).build();
            jobScheduler.schedule(jobInfo);
            Log.e("Calling ", " SDK 21 or less" );
        }

    }


    private void showlog(String data){
        Log.d("Back notification ", data);
    }


    /**
     * Returns true only when an active network reports connected or connecting and a request to
     * the fixed probe URL answers HTTP 200 within the one-second connect and read timeouts. Any
     * other status, such as a redirect, gives false. So does any IOException, which includes a
     * timeout. It blocks while it waits, so it must run off the main thread.
     */
    public boolean isOnline(Context con) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000); //choose your own timeframe
                urlc.setReadTimeout(1000);
                urlc.connect();
                int networkcode2 = urlc.getResponseCode();
                urlc.disconnect();
                isOnline = (networkcode2 == HttpURLConnection.HTTP_OK);
            }
        } catch (IOException e) {
            isOnline = false;
        }
        return isOnline;
    }


    private void CallJson() {

        Log.e("Check Call Json", " ok");

        // The server IP is read from PrefManager on each call, so a changed setting takes effect
        // on the next run.
        String Url = "http://" + prefrenceManager.getServerIP() + "/pqm/pqm_lite/json_pqm_token.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("RESPONSE", response);
                JSONObject jsonObject;

                try {

                    jsonObject = new JSONObject(response);
                    Log.e( "Services Response", " "+jsonObject);
                    // The reply must nest an object under error_code that holds an int error_code,
                    // e.g. {"error_code":{"error_code":100}}. A flat {"error_code":100} or any
                    // other shape throws JSONException and goes to the catch.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("error_code");
                    Log.e( "Services 1", " "+jsonObject1);
                    int error_code = jsonObject1.getInt("error_code");
                    Log.e( "Services 1", " "+error_code);
                    if (error_code == 100) {

                        // This static flag is shared through PrefManager. It is set here on code
                        // 100, and in the catch below only while getCheck() is 0.
                        PrefManager.setTextCheck=1;
                        prefrenceManager.setFunCallNext(1);
                        Log.d("Services Conditation", " false");

                        // Receivers registered for the action my_action get the display value as a
                        // string, built by concatenation.
                        Intent intent = new Intent();
                        intent.setAction(MY_ACTION);
                        intent.putExtra("token_Display", ""+ prefrenceManager.getDisplayVariable());
                        sendBroadcast(intent);
                    }
                    } catch (JSONException e) {
                    Log.e("Services JSON Exception", " "+e.toString());
                    // On a reply that cannot be parsed, the flag is raised only while getCheck()
                    // reports 0. Otherwise nothing changes.
                    if (prefrenceManager.getCheck()==0){
                        PrefManager.setTextCheck=1;

                    }

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                // A network or server error is only logged, and the next scheduled run tries
                // again.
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
                // clinic_id is the only value posted, sent as a form parameter.
                params.put("clinic_id", prefrenceManager.getClinicId());
                return params;
            }

        };
        String req_queue = "Stringaddress";
        // The timeout is 5000 ms with one retry. With a backoff multiplier of 1.0, the retry gets
        // 5000 + 5000 × 1.0 = 10,000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));
        AppController.getInstance().cancelPendingRequests(strReq);
        // The request is queued on the app-wide AppController queue under the tag Stringaddress.
        AppController.getInstance().addToRequestQueue(strReq, req_queue);
    }

}
