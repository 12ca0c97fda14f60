/*
 * On each broadcast it receives, schedules job id 1 to run BackNotification through the system
 * JobScheduler, needing any network and not needing charging. On Android N and later the job runs
 * once after at least ten minutes. From Lollipop up to N it repeats every minute instead. Below
 * Lollipop nothing is scheduled.
 */
package garnovex.in.hmslite.helper;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class Alarm_Receiver extends BroadcastReceiver {

    private static final String DEBUG_TAG = "AlarmReceiver";
    private ComponentName componentName;
    private JobScheduler jobScheduler;
    JobInfo jobInfo;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("ONREceiver", " " );

        Log.e("Alarm Calling ", " Ok" );
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        componentName = new ComponentName(context, BackNotification.class);
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d( "JOB STARTED", "STARTED");
            // Job id 1 is the same id BackNotification.startJobAgain uses, so each schedule call
            // replaces any pending job with that id rather than adding a second one.
            jobInfo = new JobInfo.Builder(1, componentName)
                    .setMinimumLatency(1000 * 60 * 10) //set minimum 10 minutes to Host job schedule
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).
                            setRequiresCharging(false).build();
            jobScheduler.schedule(jobInfo);
        }

        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e( " background task ", " for sdk N" );
            // 1000 * 60 is 60,000 ms, so on these versions the job repeats about once a minute
            // until it is replaced or cancelled.
            jobInfo = new JobInfo.Builder(1, componentName)
                    .setPeriodic(1000 * 60) // set givin time to host job schedule.
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).
                            setRequiresCharging(false).build();
            jobScheduler.schedule(jobInfo);
        }
    }
}
