/*
 * Runs a clinic token queue from one screen: it issues tokens, moves the number on display
 * forward, books future slots by shift and resets the queue. It keeps the issued, displayed and
 * completed counters in PrefManager and mirrors each change to the server through Volley POST
 * requests. Moving forward goes through calculateNext, which picks the next number and skips any
 * already shown out of turn; fnSendBtData then saves the counters, writes a framed string to a
 * paired Bluetooth panel when connected and posts the displayed number. Issuing takes two requests
 * in order, an enquiry and then an update carrying the chosen number. A 3 s timer lets a stored
 * flag start the same advance, and onResume rechecks setup and clinic status each time the screen
 * returns.
 */
package garnovex.in.hmslite;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garnovex.in.hmslite.app.AppController;
import garnovex.in.hmslite.helper.BackNotification;
import garnovex.in.hmslite.helper.Config;
import garnovex.in.hmslite.helper.NotificationAlarmService;
import garnovex.in.hmslite.helper.PrefManager;
import garnovex.in.hmslite.helper.VersionCheckClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every button and floating action button bound in onCreate
 * routes through the single onClick switch. Most handlers also close both floating menus, so a
 * menu is not left open over the dialog that follows.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    final Context context = this;
    /**
     * Set from the clock in onCreate. Because they are static, every instance of this screen
     * shares them, and they hold the values from the most recent creation.
     */
    static int hour, min;
    /**
     * Year, zero-based month and day taken in onCreate. openFutureBookingAlert opens its picker on
     * this date, so the picker keeps that day even if the screen stays open into the next one.
     */
    int cyear, month, day;
    /**
     * Request code passed to startActivityForResult when the user is asked to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Handler message codes. MESSAGE_READ carries bytes read by ConnectedThread. CONNECTING_STATUS
     * carries arg1 1 after a successful connect and -1 after a failed one.
     */
    private static final int MESSAGE_READ = 2;
    private static final int CONNECTING_STATUS = 3;
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord. The panel has to offer a
     * service under the same UUID for connect to succeed.
     */
    private static final UUID BTMODULEUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Created in init before showMessage starts the connect thread, because that thread and
     * ConnectedThread post their results to it. It is null until init runs.
     */
    private Handler mHandler;
    /**
     * Set to 'Y' when fnBtnVipIssue opens the issue dialog and to 'N' when fnBtnIssue opens it.
     * sendIssueData and requestForToken read it again when their replies arrive and when their
     * bodies are built, so it decides which token number goes to the server.
     */
    char charVipIssueFlag;
    AlertDialog.Builder alertDialogBuilder;
    ProgressDialog progressDialog;
    Button btnIssue, btnDisplayNext, btnRemaining, btnEnquire;
    Time timeValue;
    View promptsView;
    /**
     * Holds "L" until the connect thread succeeds, then "H". Every panel write checks for "H", so
     * without a connection the panel step is skipped and only the server is updated.
     */
    String btconnectionFlag = "L";
    /**
     * Queue counters. var_issue is the highest token issued, var_complete the last token finished,
     * and var_display the token on screen, where 0 means none. var_remaining is filled in only by
     * fnBtnRemaining. The counters are written to PrefManager before each panel update and on
     * pause and destroy, and read back on resume and in calculateNext.
     */
    int var_issue, var_remaining = 0, var_display, var_complete;
    /**
     * strData keeps a counter summary when a reset is confirmed. strMobile is read by issueToken
     * when its body is built. strDataForBT holds the last frame written to the panel. deviceName
     * is the stored panel name that init compares with the paired devices.
     */
    String strData = "", deviceName, deviceName2, strMobile, strMsg, strDataForBT;
    Set<BluetoothDevice> pairedDevice;
    ArrayAdapter<String> btArrayAdapter;
    TextView tvToken, tvTokenDisplay, tvClinicName;
    BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter mBTAdapter;
    FloatingActionButton btnReset, btnHelp, btnSettings, btnSearchToken, btnFutureBooking, btnVIPDisplay, btnVIPIssue;
    RelativeLayout mRelativeLayout;
    PrefManager mPrefManager;
    CheckBox cbSkipToken;
    FloatingActionMenu FAMSettings, FAMVipMAin;
    /**
     * Comma-separated token numbers that were shown out of turn through the VVIP display.
     * calculateNext skips any number found here. A reset sets it back to "0", and each addition is
     * saved to PrefManager.
     */
    String vvip_list = "";
    /**
     * Each flag is 1 when the last shift lookup reported that shift with code 100 or 105, and 0
     * otherwise. showShiftDetails hides the row of any shift whose flag is 0.
     */
    int cShift1 = 0, cShift2 = 0;
    /**
     * Token numbers from the last search reply, bound directly to the list in
     * AlertDialogForTokenNo.
     */
    ArrayList mArrayList;
    /**
     * Either "1" or "2", set by the row tapped in showShiftDetails and sent as the shift parameter
     * by resetApp and issueToken.
     */
    String shift = "";
    /**
     * Per-shift text for the shift dialog: the time range, the max token and the
     * max_patient_per_shift value, which the booking flow compares with "Yes" to refuse a shift. A
     * value keeps its earlier content until a lookup reports that shift again.
     */
    String strTime1 = "", strTime2 = "", strToken1 = "", strToken2 = "", strMax1 = "", strMax2 = "";
    /**
     * The token number typed for a VIP issue. sendIssueData raises it by one while the number is
     * taken, and requestForToken sends it as token_no.
     */
    int intVvipIssueToken = 0;
    /**
     * Comma-separated numbers handed out through VIP issue. Normal issue steps over these numbers,
     * and only numbers listed here may be shown through the VVIP display.
     */
    String vvip_issue_list = "";
    private DatePickerDialog dd;
    private BluetoothSocket mBTSocket = null;
    /**
     * strOperationType is "Reset" or "Booking" and decides what a tap on a shift row does. strDate
     * is the yyyy-MM-dd date sent with shift lookups and bookings.
     */
    private String strOperationType = "", strDate = "";
    /**
     * max_token_no from the last successful resetApp reply, also shown in its message.
     */
    private int intCurrent_Token = 0;
    Config mConfig;
    private Calendar c;
    TextView firstHalfTime, secondHalfTime, availableToken1, availableToken2, txtDate;
    /**
     * Stays null until a connect succeeds. onDestroy closes it through cancel.
     */
    public ConnectedThread mConnectedThread;
    /**
     * Patient name typed in the future booking dialog, read by issueToken when it builds its body.
     */
    private String strName = "";

    //variables for background service
    private ComponentName componentName;
    private JobScheduler jobScheduler;
    JobInfo jobInfo;
    private Timer timer;

    /**
     * Binds the views and listeners, loads the saved VVIP lists, starts the background job and the
     * 3 s poll. The setup checks, the status request and the panel connect wait for onResume,
     * which the platform runs after onCreate.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPrefManager = new PrefManager(this);
        mArrayList = new ArrayList();
        mConfig = new Config(this);
        String ip_address = mConfig.getServerSettings();
        showLog("ip" + ip_address);

        // A list is loaded only when one is stored; otherwise it keeps its empty start. The first
        // addition in check_vvip_list or check_issue_permission then gives a leading comma, such
        // as ",7", which the lookup pattern still matches as the entry 7.
        if (mPrefManager.getVVIPList() != null) {
            vvip_list = mPrefManager.getVVIPList();
            showLog("oncreate vvip list : " + vvip_list);
        }

        if (mPrefManager.getVVIPIssueList() != null) {
            vvip_issue_list = mPrefManager.getVVIPIssueList();
            showLog("On create vvip issue list" + vvip_issue_list);
        }

        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_main_activity);
        mRelativeLayout.setBackgroundResource(R.drawable.bge);

        // A tap on the background closes both floating menus.
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FAMVipMAin.close(true);
                FAMSettings.close(true);
            }
        });

        // c and these parts are set once here. The future booking date picker starts on this day.
        c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        cyear = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        FAMSettings = (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        FAMVipMAin = (FloatingActionMenu) findViewById(R.id.FAMVipMAin);

        btnIssue = (Button) findViewById(R.id.btnIssue);
        btnDisplayNext = (Button) findViewById(R.id.btnDisplayNext);
        btnRemaining = (Button) findViewById(R.id.btnRemaining);
        btnEnquire = (Button) findViewById(R.id.btnEnquire);
        btnReset = (FloatingActionButton) findViewById(R.id.btnReset);
        btnHelp = (FloatingActionButton) findViewById(R.id.btnHelp1);
        tvToken = (TextView) findViewById(R.id.tvToken);
        tvTokenDisplay = (TextView) findViewById(R.id.tvTokenDisplay);
        btnSettings = (FloatingActionButton) findViewById(R.id.btnSettings);

        tvClinicName = (TextView) findViewById(R.id.tvClinicName);

        btnSearchToken = (FloatingActionButton) findViewById(R.id.btnSearchToken);

        btnFutureBooking = (FloatingActionButton) findViewById(R.id.btnFutureBooking);

        btnVIPDisplay = (FloatingActionButton) findViewById(R.id.btnVIPDisplay);

        btnVIPIssue = (FloatingActionButton) findViewById(R.id.btnVIPIssue);

        cbSkipToken = (CheckBox) findViewById(R.id.cbSkipToken);

        btnIssue.setOnClickListener(this);
        btnDisplayNext.setOnClickListener(this);
        btnRemaining.setOnClickListener(this);
        btnEnquire.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnSearchToken.setOnClickListener(this);
        btnFutureBooking.setOnClickListener(this);
        btnVIPDisplay.setOnClickListener(this);
        btnVIPIssue.setOnClickListener(this);

        // Returning false lets the menu still handle this touch after the other menu has been
        // closed.
        FAMSettings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                FAMVipMAin.close(true);
                return false;
            }
        });

        FAMVipMAin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FAMSettings.close(true);
            }
        });

        // Shows the stored clinic name at once. checkUserStatus replaces it when the server
        // replies with code 100.
        if (mPrefManager.getClinicName() != null) {
            tvClinicName.setText(mPrefManager.getClinicName());
        }

        FAMSettings.setClosedOnTouchOutside(true);
        FAMVipMAin.setClosedOnTouchOutside(true);
        // BT checking variables starts here

        btArrayAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedDevice = bluetoothAdapter.getBondedDevices();
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mPrefManager.getUseBt() == 1) {
        }


        // Runs both on a user tap and when fnBtnDisplayNext unticks the box with toggle. A checked
        // box sends status 1 and an unchecked box sends status 0. With no token on screen, only
        // the toast appears and nothing is sent, but the box keeps its new state.
        cbSkipToken.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                if (var_display != 0) {
                    if (isChecked == true) {
                        sendSkipCommand(1);
                    } else {
                        sendSkipCommand(0);
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Cannot skip 0 number token", Toast.LENGTH_SHORT).show();
                }
            }
        });

        StartBackgroundTask();

        callTimer();
    }

    /**
     * On Lollipop and later this schedules a one-off job with id 1 for BackNotification. The job
     * may run no sooner than 600000 ms (ten minutes) and needs some network. Scheduling the same
     * id again replaces the pending job, so each onCreate restarts that wait. Older versions
     * instead get a repeating RTC_WAKEUP alarm that starts NotificationAlarmService from now at a
     * 5000 ms interval. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for that service.
     */
    private void StartBackgroundTask() {
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            componentName = new ComponentName(getApplicationContext(), BackNotification.class);
            jobInfo = new JobInfo.Builder(1, componentName)
                    .setMinimumLatency(600000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .build();

            jobScheduler.schedule(jobInfo);
        } else {

            Log.d("JOB STARTED", "STARTED FOR BELOW L");

            Calendar cal = Calendar.getInstance();
            long interval = 5000;

            Intent serviceIntent = new Intent(getApplicationContext(), NotificationAlarmService.class);
            // Start service every 5 seconds
            PendingIntent servicePendingIntent =
                    PendingIntent.getService(getApplicationContext(), 0,
                            serviceIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    interval, servicePendingIntent);
        }
    }

    /**
     * Each of the nine cases closes both floating menus. Reset, Settings and Help close them after
     * starting their action; the other cases close them first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnIssue:
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                fnBtnIssue();
                break;
            case R.id.btnDisplayNext:
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                // setTextCheck is a field of this PrefManager object, not a stored value. The
                // posted runnable clears the stored check flag 5000 ms later, whatever the advance
                // did in between.
                mPrefManager.setTextCheck = 0;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPrefManager.setCheck(0);
                    }
                }, 5000);
                fnBtnDisplayNext();
                break;
            case R.id.btnEnquire:
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                fnBtnEnquire();
                break;
            case R.id.btnRemaining:
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                fnBtnRemaining();
                break;
            case R.id.btnSearchToken:
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                openSearchAlert();
                break;
            case R.id.btnFutureBooking:
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                openFutureBookingAlert();
                break;
            case R.id.btnVIPIssue:
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                fnBtnVipIssue();
                break;
            case R.id.btnVIPDisplay:
                FAMVipMAin.close(true);
                FAMSettings.close(true);
                showAlertForVVIPToken();
                break;
            case R.id.btnReset:
                fnBtnReset();
                FAMSettings.close(true);
                FAMVipMAin.close(true);
                break;
            case R.id.btnSettings:
                fnBtnSettings();
                FAMSettings.close(true);
                FAMVipMAin.close(true);
                break;
            case R.id.btnHelp1:
                FAMSettings.close(true);
                FAMVipMAin.close(true);
                openHelpAlert();
                break;

            default:
                break;
        }
    }

    /**
     * The Timer runs on its own thread every 3000 ms but hands each tick to the main thread
     * through handler. calculateNext touches views, so it must run there. onDestroy cancels it.
     */
    public void callTimer() {
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("DISPLAY next", " Value " + mPrefManager.getFunCallNext());
                            // The flag is cleared before the advance runs, so one stored 1
                            // produces exactly one calculateNext. A tick that finds any other
                            // value does nothing.
                            if (mPrefManager.getFunCallNext() == 1) {
                                mPrefManager.setFunCallNext(0);
                                Log.e("DISPLAY next", " Function call");
                                calculateNext(MainActivity.this);
                            } else {
                                Log.e("DISPLAY next", " Function not call");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The zero delay runs the first check as soon as the timer starts.
        timer.schedule(doAsynchronousTask, 0, 3000); //execute in every 3000 ms
    }

    /**
     * This sends "skipped" for status 1 and "executed" for status 0. Any other status leaves the
     * status key out. token_no is the token on screen when this method is called, not when
     * Volley builds the body.
     */
    public void sendSkipCommand(final int status) {
        final int token_no = var_display;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_SKIP_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(Config.URL_SKIP_TOKEN);
                        showLog("Response for skip command" + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int error_code = jsonObject.getInt("error_code");
                                showLog("error_code : " + error_code);
                                String message_response = jsonObject.getString("message");

                                // Code 100 is only logged and code 101 shows a toast. Any other
                                // code is ignored.
                                if (error_code == 100) {
                                    showLog(message_response);
                                } else if (error_code == 101) {
                                    Toast.makeText(MainActivity.this, "Something went wrong, try again...", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("token_no", "" + token_no);
                if (status == 1) {
                    params.put("status", "skipped");
                } else if (status == 0) {
                    params.put("status", "executed");
                }

                Log.d("params for skip token", params.toString());

                return params;
            }

        };


        // Sets a 5000 ms timeout with one retry and a backoff multiplier of 1.0. Volley adds
        // timeout times multiplier before retrying, so a timed-out first try is followed by a
        // second one with 5000 + 5000 × 1.0 = 10000 ms. Every request in this class uses the same
        // policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    /**
     * Repeats onResume's setup checks. If a panel name is stored and PrefManager.btCheck shows no
     * connection, it refreshes the adapter and the paired set, asks for Bluetooth to be turned on,
     * creates mHandler and calls showMessage to connect. btAlert's Retry calls it again after a
     * failed connect.
     */
    public void init() {
        // SettingsActivity opens only when all three values, server IP, device id and max token,
        // are missing. Any one of them being stored moves on to the clinic id check.
        if (mPrefManager.getServerIP() == null && mPrefManager.getDeviceID() == null && mPrefManager.getMaxToken() == null) {
            Toast.makeText(this, "Set server url, device id and max token.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (mPrefManager.getClinicId() == null) {
            Toast.makeText(this, "Set Clinic id", Toast.LENGTH_SHORT).show();
            showLog("redirecting to config activity");
            startActivity(new Intent(MainActivity.this, ConfigurationActivity.class));
        } else {
            showLog("check user status called from init");
            // BT checking variables starts here

            if (mPrefManager.getBluetoothName() != null) {
                // btCheck is static, so it outlives this screen. It becomes 1 after a successful
                // connect and onDestroy sets it back to 0, which stops a plain resume from opening
                // a second connection.
                if (PrefManager.btCheck != 1) {
                    btArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    pairedDevice = bluetoothAdapter.getBondedDevices();
                    mBTAdapter = BluetoothAdapter.getDefaultAdapter();

                    deviceName = mPrefManager.getBluetoothName();
                    bluetoothOn();

                    // The loop only finds and logs a paired device whose name matches the stored
                    // name, ignoring case. The connect itself uses the stored address, not this
                    // match.
                    if (pairedDevice.size() > 0) {
                        for (BluetoothDevice device : pairedDevice) {
                            deviceName2 = device.getName();

                            if (deviceName2.equalsIgnoreCase(deviceName)) {
                                Log.e("if pairDevices loop", "match" + deviceName2);
                                break;
                            }
                        }
                    } else {
                        strMsg = "No Paired Device Found !";
                        Log.e("BT", "Not Device Paired ok");
                    }

                    // This Handler runs on the main thread. A success status sets btCheck to 1,
                    // and a failure opens btAlert with code 1, whose Retry runs init again.
                    // MESSAGE_READ bytes are decoded as UTF-8.
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == MESSAGE_READ) {
                                String readMessage = null;
                                try {
                                    readMessage = new String((byte[]) msg.obj, "UTF-8");

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }


                            if (msg.what == CONNECTING_STATUS) {
                                if (msg.arg1 == 1) {
                                    PrefManager.btCheck = 1;
                                } else {
                                    btAlert("Connection Failed", 1);
                                }
                            }
                        }
                    };

                    showMessage();
                } else {
                    showLog("Bluetooth Already connected");
                }
            } else {
                showLog("redirecting to bt settings activity");
                startActivity(new Intent(MainActivity.this, BTSettingsActivity.class));
            }
            // BT checking variables ends here
        }
    }

    /**
     * The installed version is hard-coded here and has to be kept in step with the build. Any
     * reply other than exactly "1.5", including "1.5.0", raises the update prompt. The reply is
     * compared on the main thread when the checker finishes, so the screen is not held up.
     */
    private void checkVersion() {
        int versionCode = 12;
        final String versionName = "1.5";

        Log.d("version code & name", "vc is " + versionCode + " vn is " + versionName);

        VersionCheckClass versionChecker = new VersionCheckClass() {
            @Override
            protected void onPostExecute(String latestVersion) {
                Log.d("version : ", "" + latestVersion);
                if (latestVersion.equals(versionName)) {
                    Log.d("Update", "No update found");
                } else {
                    showAlertForUpdate();
                }
            }
        };
        versionChecker.execute();
    }

    /**
     * Yes opens the app's store page through the market scheme. If no activity handles that
     * scheme, it opens the web page instead. No only closes the dialog.
     */
    private void showAlertForUpdate() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle("Update found").setMessage("\nAn update to this application is found. Do you want to update application?");
        alertDialogBuilder.setIcon(R.drawable.ic_info_black_24dp);

        alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=garnovex.in.hmslite")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=garnovex.in.hmslite")));
                }
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts the clinic id and acts on each entry's error_code. Code 100 stores the clinic, issuer
     * and doctor details, shows the clinic name and runs the version check. Code 101 shows the
     * message. Codes 102 and 110 open a dialog whose only button finishes the screen. Code 105
     * clears all stored data and opens ConfigurationActivity. A network failure opens btAlert with
     * code 2, whose Retry calls this method again.
     */
    public void checkUserStatus() {
        showLog(Config.URL_GET_USER_STATUS);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_GET_USER_STATUS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog("Response for check user status" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int error_code = jsonObject.getInt("error_code");
                                showLog("error_code : " + error_code);
                                String message_response = jsonObject.getString("message");

                                if (error_code == 100) {

                                    showLog("response 100 for startup  : " + message_response);

                                    String clinic_name = jsonObject.getString("clinic_name");
                                    String clinic_address = jsonObject.getString("clinic_address");
                                    String issuer_name = jsonObject.getString("issuer_name");
                                    String dr_ph_no = jsonObject.getString("dr_mob_no");
                                    String dr_name = jsonObject.getString("dr_name");
                                    String location_password = jsonObject.getString("location_password");

                                    mPrefManager.setClinicName(clinic_name);
                                    mPrefManager.setClinicAddress(clinic_address);
                                    mPrefManager.setIssuerName(issuer_name);
                                    mPrefManager.setDrPhNo(dr_ph_no);
                                    mPrefManager.setDrName(dr_name);
                                    mPrefManager.setLocationPassword(location_password);

                                    tvClinicName.setText(mPrefManager.getClinicName());

                                    checkVersion();

                                } else if (error_code == 101) {
                                    Toast.makeText(MainActivity.this, message_response, Toast.LENGTH_SHORT).show();
                                } else if (error_code == 102) {
                                    showAlertOfDeactivation();
                                } else if (error_code == 105) {
                                    Toast.makeText(MainActivity.this, message_response, Toast.LENGTH_SHORT).show();
                                    mPrefManager.clearAllData();
                                    startActivity(new Intent(MainActivity.this, ConfigurationActivity.class));
                                } else if (error_code == 110) {
                                    showAlertOfHoliday();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btAlert("Unable to establish internet connection to server", 2);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clinic_id", mPrefManager.getClinicId());

                Log.d("params for check user status", params.toString());

                return params;
            }

        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    /**
     * Copies the three stored counters into the fields and the two labels. onResume calls it last,
     * after any redirect has started, so the labels show the saved queue each time the screen
     * returns.
     */
    private void gettingDataFromSharedPreferences() {
        try {
            var_issue = mPrefManager.getIssueVariable();
            var_display = mPrefManager.getDisplayVariable();
            var_complete = mPrefManager.getCompleteVariable();

            showLog("sp data : " + String.valueOf(mPrefManager.getIssueVariable() + "-" +
                    mPrefManager.getDisplayVariable() + "-" + mPrefManager.getCompleteVariable()));

            tvToken.setText("Token issued : " + var_issue);
            tvTokenDisplay.setText("Token display : " + var_display);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * On every return to the screen, it checks setup and, when a clinic id exists, asks the server
     * for the clinic status. It then connects to the panel when the use-Bluetooth setting is 1 and
     * reloads the counters. The Bluetooth step and the reload also run when a redirect was started
     * above.
     */
    @Override
    public void onResume() {
        if (mPrefManager.getServerIP() == null && mPrefManager.getDeviceID() == null && mPrefManager.getMaxToken() == null) {

            Toast.makeText(this, "Set server url, device id and max token.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));

        } else {
            showLog("server url, device id and max token found, clinic id" + mPrefManager.getClinicId());

            if (mPrefManager.getClinicId() == null) {
                Toast.makeText(this, "Set Clinic id", Toast.LENGTH_SHORT).show();
                showLog("redirecting to config activity");

                startActivity(new Intent(MainActivity.this, ConfigurationActivity.class));
            } else {

                checkUserStatus();
            }
        }
        if (mPrefManager.getUseBt() == 1) {
            init();
        }

        gettingDataFromSharedPreferences();
        super.onResume();
    }

    /**
     * Works out the next token to show from the stored counters. When it picks a new number, it
     * updates the label and passes it to the panel and server through sendDataToBtDisplay. With
     * nothing on screen, the next token is complete + 1, or issue when only one token waits. With
     * a token on screen, it first marks that token complete and then picks the next one.
     */
    public void calculateNext(Context mContext) {
        Log.e("DISPLAY ", " 1");
        // mPrefManager is replaced with a PrefManager for the given context. Later reads of its
        // instance fields, such as setTextCheck in fnSendBtData, see this new object and not the
        // one the click handler set.
        mPrefManager = new PrefManager(mContext);
        var_issue = mPrefManager.getIssueVariable();
        var_display = mPrefManager.getDisplayVariable();
        var_complete = mPrefManager.getCompleteVariable();
        Log.e("Display Clinic", " Complete " + mPrefManager.getCompleteVariable() + " var_issue " + mPrefManager.getIssueVariable() + " var_diaplay " + mPrefManager.getDisplayVariable());
        // Nothing is on screen. If issue is more than one above complete, complete + 1 is shown;
        // if it is exactly one above, issue is shown. For example, issue 5 with complete 2 shows
        // 3, and issue 5 with complete 4 shows 5. When issue is not above complete, nothing
        // changes.
        if (var_display == 0) {

            Log.e("DISPLAY ", " " + var_display + " issue " + var_issue + " Complete " + var_complete);
            if (var_issue > var_complete) {
                Log.e("DISPLAY ", " 3");
                if (var_issue - var_complete > 1) {
                    Log.e("DISPLAY ", " 4");
                    var_display = var_complete + 1;

                    // A token already in vvip_list has been shown out of turn, so it is not shown
                    // again. 'Y' saves it as the token on screen and re-enters fnBtnDisplayNext,
                    // which completes it and moves on to the next number.
                    char already_shown = check_vvip_list(String.valueOf(var_display), 0);
                    if (already_shown == 'N') {
                        Log.e("DISPLAY ", " 5");
                        tvTokenDisplay.setText("Token display : " + var_display);

                        if (mPrefManager.setTextCheck == 0) {
                        }
                        sendDataToBtDisplay(mContext);
                    } else if (already_shown == 'Y') {
                        mPrefManager.setDisplayVariable(var_display);
                        fnBtnDisplayNext();
                    }
                } else if (var_issue - var_complete == 1) {
                    Log.e("DISPLAY ", " 6");
                    var_display = var_issue;
                    sendDataToBtDisplay(mContext);

                    tvTokenDisplay.setText("Token display : " + var_display);

                    if (mPrefManager.setTextCheck == 0) {

                    }
                }
            } else {
                Log.e("Display ", "7");

            }
        } else {
            // A token is on screen. With more than one waiting, issue 8, complete 3 and display 4
            // set complete to 4 and show 5. With exactly one waiting, issue 5, complete 4 and
            // display 5 set complete to 5 and display to 0, which leaves the screen empty.
            if (var_display != 0) {

                Log.e("DISPLAY ", " 3");
                // When issue is not above complete, nothing changes, even with a token on screen.
                if (var_issue > var_complete) {
                    if (var_issue - var_complete > 1) {

                        // complete takes the displayed number, not complete + 1. A jump such as
                        // complete 3 with display 6 therefore makes complete 6.
                        var_complete = var_display;
                        mPrefManager.setCompleteVariable(var_complete);
                        if (var_issue - var_complete > 0) {
                            showLog("Step testing12");

                            var_display = var_complete + 1;
                            char already_shown = check_vvip_list(String.valueOf(var_display), 0);

                            if (already_shown == 'N') {
                                sendDataToBtDisplay(mContext);

                                tvTokenDisplay.setText("Token display : " + var_display);

                                if (mPrefManager.setTextCheck == 0) {
                                }
                            } else if (already_shown == 'Y') {
                                mPrefManager.setDisplayVariable(var_display);
                                fnBtnDisplayNext();
                            }
                        } else if (var_issue - var_complete == 0) {
                            var_display = 0;
                            tvTokenDisplay.setText("Token display : " + var_display);

                            if (mPrefManager.setTextCheck == 0) {

                            }
                            sendDataToBtDisplay(mContext);
                        }
                    } else if (var_issue - var_complete == 1) {
                        var_complete = var_display;
                        mPrefManager.setCompleteVariable(var_complete);

                        var_display = 0;
                        tvTokenDisplay.setText("Token display : " + var_display);

                        if (mPrefManager.setTextCheck == 0) {

                        }
                        sendDataToBtDisplay(mContext);

                    } else if (var_issue - var_complete == 0) {
                        var_display = 0;

                        tvTokenDisplay.setText("Token display : " + var_display);


                        if (mPrefManager.setTextCheck == 0) {

                        }
                        sendDataToBtDisplay(mContext);
                    }
                }
            } else {
                Log.e("DISPLAY Else ", " Ok");
            }
        }
    }

    /**
     * Opens the issue dialog in normal mode only while the next number fits under the max: the
     * stored issue + 1 must not exceed the max token. With max 50, an issue of 49 allows token 50,
     * and an issue of 50 is refused.
     */
    public void fnBtnIssue() {
        if (mPrefManager.getMaxToken() == null) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            Toast.makeText(MainActivity.this, "Enter max token limit", Toast.LENGTH_SHORT).show();
        } else {
            int varIssueForCondition = mPrefManager.getIssueVariable() + 1;
            if (Integer.parseInt(mPrefManager.getMaxToken()) >= varIssueForCondition) {
                showLog("max token : " + Integer.parseInt(mPrefManager.getMaxToken()) + ", issued : " + mPrefManager.getIssueVariable());
                charVipIssueFlag = 'N';
                showLog("Vip issue : " + charVipIssueFlag);
                showAlertForMobNo();
            } else {
                Toast.makeText(MainActivity.this, "Maximum token issue limit reached.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void fnBtnDisplayNext() {
        Log.e("DISPLAY Function call", " Ok");

        // Unticking fires the checkbox listener, which queues an "executed" status for the current
        // token before calculateNext moves var_display. The token number is taken from var_display
        // at that moment.
        if (cbSkipToken.isChecked()) {
            cbSkipToken.toggle();
        }
        // The button stays disabled for 5000 ms, so a second tap cannot start another advance
        // before the first has been sent.
        btnDisplayNext.setEnabled(false);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        btnDisplayNext.setEnabled(true);
                    }
                }, 5000);

        calculateNext(MainActivity.this);

    }

    /**
     * The same advance without the checkbox and button handling, for a caller that passes its own
     * context. calculateNext then builds its PrefManager from that context.
     */
    public void fnBtnDisplayNextForBGService(Context mContext) {
        Log.e("DISPLAY Function call from bg service", " Ok");
        calculateNext(mContext);
    }

    /**
     * Shows var_complete as it is held in memory. onResume and each calculateNext refresh it from
     * PrefManager.
     */
    public void fnBtnEnquire() {
        showLog("var_complete : " + String.valueOf(var_complete));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setMessage("\nToken completed : " + var_complete)
                .setTitle("Notice")
                .setIcon(android.R.drawable.stat_sys_warning);

        alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Remaining is issue minus complete, and it is shown only when that is not negative. For
     * example, issue 12 and complete 7 give 5. If complete is above issue, no dialog appears.
     */
    public void fnBtnRemaining() {
        if (var_issue >= var_complete) {
            var_remaining = var_issue - var_complete;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

            alertDialogBuilder.setMessage("\nToken remaining : " + var_remaining)
                    .setTitle("Notice")
                    .setIcon(android.R.drawable.stat_sys_warning);

            alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public void fnBtnReset() {
        checkNetworkTime();
    }

    /**
     * Shows the reset prompt only when automatic time and automatic time zone both read 1.
     * Otherwise it opens the date settings so the user can turn them on. A missing setting throws
     * SettingNotFoundException, which is logged, and nothing opens. The annotation marks the
     * Settings.Global reads as needing API 17.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void checkNetworkTime() {
        try {
            if (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME) == 1 && Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE) == 1) {
                showAlert();
            } else {
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showLog(String s) {
        Log.d("MainActivity", s);
    }

    /**
     * This marks the flow as "Reset", so showShiftDetails starts a shift instead of booking. The
     * date is the current day, taken when the dialog opens.
     */
    @SuppressLint("InflateParams")
    public void showAlert() {
        strOperationType = "Reset";
        strDate = "";

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(Calendar.getInstance().getTime());
        Log.e("Current Date is", " " + formattedDate);
        strDate = formattedDate;

        promptsView = LayoutInflater.from(this).inflate(R.layout.alert_prompt, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final EditText etUserInput = (EditText) promptsView.findViewById(R.id.etPasswordPrompt);
        alertDialog.setView(promptsView)
                .setCancelable(false)
                .setTitle("Reset queue")
                .setIcon(R.drawable.ic_clear_white_24dp)
                .setMessage("\nAre your sure you want to reset the queue?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The typed text must equal a fixed password. On a match, a counter
                        // summary is kept in strData and the shift lookup starts; the shift row
                        // chosen afterwards calls resetApp.
                        if (etUserInput.getText().toString().equals("1234")) {
                            strData = "Token Data:\n " +
                                    ",var_issue : " + String.valueOf(var_issue) +
                                    ",var_remaining : " + String.valueOf(var_remaining) +
                                    ",var_complete : " + String.valueOf(var_complete) +
                                    ",var_display : " + String.valueOf(var_display);

                            getShiftTime();

                        } else {
                            Toast.makeText(MainActivity.this, "Enter correct password", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }

                });
        AlertDialog alertDialog1 = alertDialog.create();
        // Keeps the soft keyboard visible when the dialog opens, so the field can be typed in at
        // once.
        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog1.show();
    }

    @SuppressLint("InflateParams")
    public void showAlertForMobNo() {
        promptsView = LayoutInflater.from(this).inflate(R.layout.alert_prompt_mob, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final EditText etUserInputMob = (EditText) promptsView.findViewById(R.id.etMobPrompt);
        final EditText etNamePrompt = (EditText) promptsView.findViewById(R.id.etNamePrompt);
        final EditText etVIPTokenPrompt = (EditText) promptsView.findViewById(R.id.etVIPIssueTokenNo);

        if (charVipIssueFlag == 'N') {
            etVIPTokenPrompt.setVisibility(View.GONE);
        }

        etUserInputMob.setInputType(InputType.TYPE_CLASS_PHONE);
        etUserInputMob.setHint("Mobile number (10 digits)");

        alertDialog.setView(promptsView)
                .setTitle("Issue token")
                .setIcon(R.drawable.ic_speaker_notes_white_24dp)
                .setCancelable(false)
                .setMessage("\nEnter patient's mobile number to generate token")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String token_no = etVIPTokenPrompt.getText().toString();
                        /*
                        * Check starts here
                        */
                        if (charVipIssueFlag == 'Y') {
                            if ((token_no == null) || (token_no.length() <= 0)) {
                                Toast.makeText(MainActivity.this, "Enter valid token number", Toast.LENGTH_SHORT).show();
                                showLog("inside invalid token_no condition");
                                return;
                            } else {
                                intVvipIssueToken = Integer.parseInt(etVIPTokenPrompt.getText().toString());
                                // A VIP number at or below var_issue is refused. With var_issue
                                // 10, typing 8 or 10 shows "Already issued", and 11 passes.
                                if (intVvipIssueToken <= var_issue) {
                                    Toast.makeText(MainActivity.this, "Already issued", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        /*
                        * Check ends here
                        */
                        String mobileNo = etUserInputMob.getText().toString();
                        // Ten digits, with the first one from 7 to 9. 9876543210 passes, while
                        // 6123456789 and 987654321 fail.
                        String rex1 = "^[7-9][0-9]{9}$";
                        Log.e("Mobile number is", " " + mobileNo);

                        int[] myIntArray = new int[10];

                        if (mobileNo.matches(rex1)) {
                            Log.e("Value match", " start with 7,8,9");

                            for (int i1 = 0; i1 < mobileNo.length(); i1++) {
                                myIntArray[i1] = Character.digit(mobileNo.charAt(i1), 10);
                            }

                            // count goes up by one for each digit equal to the one before it. On a
                            // change it resets to 0 only while it is below 4, so once four equal
                            // neighbours in a row are seen, it stays at 4 or more and the number
                            // is refused. At k = 0 the read of index -1 throws and is logged, so
                            // comparison starts at the second digit. For example, 9888885432
                            // reaches 4 on its fifth 8 and is refused, while 9888854321 peaks at 3
                            // and passes.
                            int count = 0;
                            for (int k = 0; k < myIntArray.length; k++) {
                                try {
                                    if (myIntArray[k] == myIntArray[k - 1]) {
                                        count++;

                                    } else {
                                        if (count < 4) {
                                            count = 0;
                                        }
                                    }
                                } catch (Exception ex) {
                                    showLog("Array Exception " + ex.toString());
                                }
                            }
                            if (count < 4) {
                                if (TextUtils.isEmpty(etUserInputMob.getText().toString())) {
                                    Toast.makeText(MainActivity.this, "Enter valid mobile number", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // sendIssueData receives the mobile and name text as they are
                                    // now. In VIP mode the typed number is already held in
                                    // intVvipIssueToken.
                                    sendIssueData(etUserInputMob.getText().toString(), etNamePrompt.getText().toString());
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Enter valid mobile number", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter valid mobile number", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }

                });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog1.show();
    }

    /**
     * Step one of issuing. It posts an enquiry with the mobile number and disables Issue until a
     * reply arrives. On code 100 it chooses the token number, calling itself again with the same
     * inputs when that number is taken, then stores token_count and calls requestForToken. Code
     * 101, a parse failure or a network error enables Issue again. Issue stays disabled across the
     * repeated enquiries.
     */
    private void sendIssueData(final String mob_no, final String patient_name) {

        btnIssue.setEnabled(false);

        showLog(Config.URL_SEND_ISSUE_DATA);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_SEND_ISSUE_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        showLog("Response of token enquiry" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int error_code = jsonObject.getInt("error_code");
                                showLog("error_code : " + error_code);
                                String message_response = jsonObject.getString("message");
                                // token_count is read before the code is checked, so any reply
                                // without it throws JSONException. The catch then enables Issue
                                // again.
                                String token_count = jsonObject.getString("token_count");

                                if (error_code == 100) {

                                    // Normal issue takes var_issue + 1 unless that number was
                                    // already handed out through VIP issue. In that case var_issue
                                    // steps past it and the enquiry repeats. For example,
                                    // var_issue 4 with vvip_issue_list "0,5" skips 5, and the next
                                    // reply issues 6.
                                    if (charVipIssueFlag == 'N') {
                                        int temp_issue = var_issue + 1;
                                        char already_issued = check_issue_permission(String.valueOf(temp_issue), 0);

                                        if (already_issued == 'N') {
                                            var_issue = var_issue + 1;
                                        }

                                        if (already_issued == 'Y') {
                                            var_issue = var_issue + 1;
                                            sendIssueData(mob_no, patient_name);
                                            return;
                                        }
                                    }
                                    // In a VIP issue, the number typed by the operator is recorded
                                    // in the VIP issue list when it is free. If it is taken, the
                                    // next number is tried with a new enquiry while it stays below
                                    // the max token. For example, with max 50, a taken 49 moves to
                                    // 50, which is not below 50, so the failure alert is shown and
                                    // no token is requested.
                                    if (charVipIssueFlag == 'Y') {
                                        char already_issued = check_issue_permission(String.valueOf(intVvipIssueToken), 0);

                                        if (already_issued == 'N') {
                                            check_issue_permission(String.valueOf(intVvipIssueToken), 1);
                                        }

                                        if (already_issued == 'Y') {
                                            intVvipIssueToken = intVvipIssueToken + 1;
                                            int max_token_temp = Integer.parseInt(mPrefManager.getMaxToken());

                                            if ((intVvipIssueToken) < max_token_temp) {
                                                sendIssueData(mob_no, patient_name);
                                                return;
                                            } else {
                                                showAlertOfFailedToGiveVipToken();
                                                btnIssue.setEnabled(true);
                                                return;
                                            }
                                        }
                                    }
                                    // Stored so requestForToken can send it back as token_count.
                                    mPrefManager.setTokenCount(token_count);

                                    showLog("the status 12" + charVipIssueFlag);

                                    // Only the normal path saves the new number as the token to
                                    // update and shows it. A VIP issue leaves var_issue and the
                                    // label unchanged.
                                    if (charVipIssueFlag == 'N') {
                                        mPrefManager.setTokenNo("" + var_issue);
                                        tvToken.setText("Token issued : " + var_issue);
                                    }

                                    requestForToken(mob_no, patient_name);
                                } else if (error_code == 101) {
                                    btnIssue.setEnabled(true);
                                    Toast.makeText(MainActivity.this, message_response, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            btnIssue.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnIssue.setEnabled(true);
                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("clinic_id", mPrefManager.getClinicId());
                // mode_of_act is enquiry here, with empty token_no and issuer_name. The update
                // that follows uses the same URL with mode update.
                params.put("mode_of_act", "enquiry");
                params.put("token_no", "");
                params.put("issuer_name", "");
                params.put("mobile_no", mob_no);

                Log.d("params for token enquiry", params.toString());

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    /**
     * Step two of issuing. It posts mode update with the chosen number, issuer, mobile number,
     * patient name and the token_count from the enquiry. Issue is enabled again on any reply or
     * network error. On code 100 the three counters are written to PrefManager and the server's
     * message is shown.
     */
    private void requestForToken(final String mob_no, final String patient_name) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_SEND_ISSUE_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        btnIssue.setEnabled(true);
                        showLog(Config.URL_SEND_ISSUE_DATA);

                        showLog("Response of token update" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int error_code = jsonObject.getInt("error_code");
                                showLog("error_code : " + error_code);
                                String message_response = jsonObject.getString("message");

                                if (error_code == 100) {
                                    // All three counters are written, including var_display and
                                    // var_complete unchanged, so PrefManager matches memory after
                                    // an issue.
                                    mPrefManager.setDisplayVariable(var_display);
                                    mPrefManager.setIssueVariable(var_issue);
                                    mPrefManager.setCompleteVariable(var_complete);

                                    showLog("token no : " + mPrefManager.getTokenNo() + " ,token no vip : " + intVvipIssueToken);

                                    showAlertForPatientDetails(message_response);

                                } else if (error_code == 101) {
                                    Toast.makeText(MainActivity.this, message_response, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnIssue.setEnabled(true);
                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("mode_of_act", "update");
                // token_no comes from PrefManager in normal mode and from intVvipIssueToken in VIP
                // mode. charVipIssueFlag is read when Volley builds this body, not when
                // requestForToken is called.
                if (charVipIssueFlag == 'N') {
                    params.put("token_no", mPrefManager.getTokenNo());
                }
                if (charVipIssueFlag == 'Y') {
                    params.put("token_no", String.valueOf(intVvipIssueToken));
                }
                params.put("issuer_name", mPrefManager.getIssuerName());
                params.put("mobile_no", mob_no);
                params.put("token_count", mPrefManager.getTokenCount());
                params.put("patient_name", patient_name);

                Log.d("params for token update", params.toString());

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    /**
     * Shows the server's message from a display update that returned code 110, inside the
     * alert_aadhar_booked layout. It can only be closed with one of its buttons.
     */
    public void showAlertOfAadharBookedToken(final String message) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.alert_aadhar_booked, null, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        TextView tvNotice = (TextView) findViewById(R.id.tvNotice);

        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Notice").setIcon(android.R.drawable.stat_sys_warning);
        alertDialogBuilder.setMessage("\n" + message);
        alertDialogBuilder.setPositiveButton("Verified", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alertDialogBuilder.setNegativeButton("Lodge complaint", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }

        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the server's message after a successful token update. Tapping outside also closes it.
     */
    public void showAlertForPatientDetails(final String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle("Notice").setIcon(android.R.drawable.stat_sys_warning);
        alertDialogBuilder.setMessage("\n" + message);
        alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Every advance that picks a new number reaches the panel and the server through this call.
     */
    private void sendDataToBtDisplay(Context mContext) {
        fnSendBtData(mContext);
        showLog("sending data to bt display");
    }

    private void showAlertOfFailedToGiveVipToken() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Notice").setIcon(android.R.drawable.stat_sys_warning);
        alertDialogBuilder.setMessage("\nFailed to give token, Kindly check all the details");
        alertDialogBuilder.setPositiveButton("Close Application", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts mode reset without a shift. On code 100 it zeroes the three counters and var_remaining
     * in memory and in PrefManager, sets vvip_list to "0" and resets both labels. vvip_issue_list
     * is left as it is, unlike in resetApp.
     */
    private void sendDataToArchive() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_SEND_ISSUE_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(Config.URL_SEND_ISSUE_DATA);
                        showLog("Response for reset" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int error_code = jsonObject.getInt("error_code");
                                showLog("error_code : " + error_code);
                                String message_response = jsonObject.getString("message");

                                if (error_code == 100) {

                                    Toast.makeText(MainActivity.this, message_response, Toast.LENGTH_SHORT).show();

                                    var_complete = 0;
                                    var_display = 0;
                                    var_issue = 0;
                                    var_remaining = 0;

                                    mPrefManager.setIssueVariable(0);
                                    mPrefManager.setDisplayVariable(0);
                                    mPrefManager.setCompleteVariable(0);
                                    vvip_list = "0";
                                    mPrefManager.setVVIPList(vvip_list);
                                    showLog("vvip list on reset : " + mPrefManager.getVVIPList());

                                    tvToken.setText("Token issued : 0");
                                    tvTokenDisplay.setText("Token display : 0");
                                } else if (error_code == 101) {
                                    Toast.makeText(MainActivity.this, message_response, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("mode_of_act", "reset");
                params.put("token_no", "");
                params.put("issuer_name", "");
                params.put("mobile_no", "");
                params.put("token_count", "");


                Log.d("params for reset", params.toString());

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    /**
     * Applies the same max-token check as fnBtnIssue, then opens the shared dialog in VIP mode by
     * setting charVipIssueFlag to 'Y'.
     */
    public void fnBtnVipIssue() {
        if (mPrefManager.getMaxToken() == null) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            Toast.makeText(MainActivity.this, "Enter max token limit", Toast.LENGTH_SHORT).show();
        } else {
            int varIssueForCondition = mPrefManager.getIssueVariable() + 1;
            if (Integer.parseInt(mPrefManager.getMaxToken()) >= varIssueForCondition) {
                showLog("max token : " + Integer.parseInt(mPrefManager.getMaxToken()) + ", issued : " + mPrefManager.getIssueVariable());
                charVipIssueFlag = 'Y';
                showLog("Vip issue : " + charVipIssueFlag);
                showAlertForMobNo();
            } else {
                Toast.makeText(MainActivity.this, "Maximum token issue limit reached.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The counters are saved before leaving, so SettingsActivity, and this screen's onResume
     * afterwards, read current values.
     */
    private void fnBtnSettings() {
        mPrefManager.setDisplayVariable(var_display);
        mPrefManager.setIssueVariable(var_issue);
        mPrefManager.setCompleteVariable(var_complete);
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
    }

    /**
     * Saves the counters first, so the panel frame and the server update both use the current
     * display. The server is then told through sendDisplayData, or, when setTextCheck is not 0,
     * through sendDisplayDataFromServices after the stored check flag has been set to 1.
     */
    public void fnSendBtData(Context mContext) {
        mPrefManager.setDisplayVariable(var_display);
        mPrefManager.setIssueVariable(var_issue);
        mPrefManager.setCompleteVariable(var_complete);
        showLog("Bluetooth Flag : " + btconnectionFlag);

        // "H" is set only after the RFCOMM socket has connected and ConnectedThread has started,
        // so mConnectedThread is in place whenever this branch runs.
        if (btconnectionFlag.equals("H")) {
            // Pads the display to at least three digits: 7 gives "007", so the frame part is
            // "P007", and 1234 stays "1234". The frame is "$", the device id, "=P", the digits and
            // "#".
            String btFormatData = String.format("%03d", var_display);
            strDataForBT = "$" + mPrefManager.getDeviceID() + "=P" + btFormatData + "#"; // last Character "#" indicate end of line (EOL)
            showLog(strDataForBT);
            mConnectedThread.write(strDataForBT);
        }
        if (mPrefManager.setTextCheck == 0) {
            sendDisplayData();
        } else {
            mPrefManager.setCheck(1);
            sendDisplayDataFromServices(mContext);
        }
    }

    /**
     * The troubleshoot button sends the troubleshooting frame to the panel when use-Bluetooth is 1
     * and shows the notice row for 60000 ms, after which the row is hidden again. When
     * use-Bluetooth is not 1, only a toast appears.
     */
    public void openHelpAlert() {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.alert_help, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final Button btnTroubleShoot = (Button) promptsView.findViewById(R.id.btnTroubleShoot);
        final TextView txerror = (TextView) promptsView.findViewById(R.id.tbsMsg);
        alertDialog.setView(promptsView)
                .setCancelable(false)
                .setTitle("Help")
                .setIcon(R.drawable.ic_help_outline_white_24dp)
                .setMessage(R.string.help_string)
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }

                });

        btnTroubleShoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPrefManager.getUseBt() == 1) {
                    Toast.makeText(MainActivity.this, "Sending troubleshoot data to display panel...", Toast.LENGTH_SHORT).show();
                    sendTroubleShootingDataToBDisplay();
                    txerror.setVisibility(View.VISIBLE);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnTroubleShoot.setEnabled(true);
                            txerror.setVisibility(View.GONE);
                        }
                    }, 60000);
                } else {
                    Toast.makeText(MainActivity.this, "You selected not to use display panel.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    /**
     * Writes "$", the device id and "=AAAA#" only while btconnectionFlag is "H". Without a
     * connection nothing is sent, and no message tells the user.
     */
    public void sendTroubleShootingDataToBDisplay() {
        showLog("Bluetooth Flag : " + btconnectionFlag);
        if (btconnectionFlag.equals("H")) {
            strDataForBT = "$" + mPrefManager.getDeviceID() + "=AAAA#"; // last Character "#" indicate end of line (EOL)
            showLog(strDataForBT);
            mConnectedThread.write(strDataForBT);
        }
    }

    // BT checking variables starts here
    private void bluetoothOn() {
        if (!mBTAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            strMsg = "Bluetooth turned on";
            Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
        } else {
            strMsg = "Bluetooth is already on";
            Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * This connects to the panel on a background thread so the main thread is not blocked. On
     * success, ConnectedThread starts, btconnectionFlag becomes "H" and the handler is told.
     */
    public void showMessage() {
        Log.e("Calling Show Message", "ok");
        if (!mBTAdapter.isEnabled()) {
            Toast.makeText(getBaseContext(), "Bluetooth not on", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Connecting..", Toast.LENGTH_LONG).show();

            // Address and name are read on the main thread before the thread starts. The connect
            // uses the address, and the name is only carried with the success message.
            final String address = mPrefManager.getBluetoothAddress();
            final String name = mPrefManager.getBluetoothName();

            new Thread() {
                public void run() {
                    boolean fail = false;

                    BluetoothDevice device = mBTAdapter.getRemoteDevice(address);

                    try {
                        mBTSocket = createBluetoothSocket(device);
                    } catch (IOException e) {
                        fail = true;
                        toastOnUiThread("Socket creation failed");
                        return;
                    }

                    // connect blocks until the link is up or fails. On failure the socket is
                    // closed and a -1 status goes to mHandler, which opens the retry alert. If
                    // close itself fails, only a toast appears and no status is sent.
                    try {
                        mBTSocket.connect();
                    } catch (IOException e) {
                        fail = true;
                        try {
                            mBTSocket.close();
                            mHandler.obtainMessage(CONNECTING_STATUS, -1, -1).sendToTarget();
                        } catch (IOException e2) {
                            toastOnUiThread("Socket creation failed");
                        }
                    }

                    if (fail == false) {
                        mConnectedThread = new ConnectedThread(mBTSocket);
                        mConnectedThread.start();
                        btconnectionFlag = "H";
                        mHandler.obtainMessage(CONNECTING_STATUS, 1, -1, name).sendToTarget();
                    }
                }
            }.start();
            Thread.interrupted();
        }
    }

    // The connect thread has no looper, so its toasts are shown from the main thread.
    private void toastOnUiThread(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // creates secure outgoing connection with BT device using UUID
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device) throws IOException {
        return device.createRfcommSocketToServiceRecord(BTMODULEUUID);
    }

    /**
     * Owns the open socket and its streams. run reads on this thread and posts each chunk to
     * mHandler as MESSAGE_READ, write is called from the main thread, and cancel closes the
     * socket, which makes the blocked read throw and ends run.
     */
    public class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // If either stream cannot be obtained, the error is logged and that field stays null.
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }


        public void run() {
            byte[] buffer = new byte[1024];
            int bytes;

            // Loops until read throws IOException, as it does after cancel closes the socket. Each
            // pass posts the byte count from the first read together with the shared buffer.
            while (true) {
                try {
                    bytes = mmInStream.read(buffer);
                    if (bytes != 0) {
                        SystemClock.sleep(100); //pause and wait for rest of data. Adjust this depending on your sending speed.
                        mmInStream.read(buffer);
                    }
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, buffer)
                            .sendToTarget(); // Send the obtained bytes to the UI activity
                } catch (IOException e) {
                    break;
                }
            }
        }

        /**
         * Converts the string with the platform default charset. A failed write is only logged,
         * and btconnectionFlag stays "H".
         */
        public void write(String input) {
            byte[] bytes = input.getBytes(); //converts entered String into bytes
            try {
                mmOutStream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // BT checking variables ends here

    @Override
    public void onBackPressed() {
        Thread.interrupted();
        finish();
        super.onBackPressed();
    }

    /**
     * The dialog is not cancelable, so its button, which finishes this screen, is the only way
     * out.
     */
    private void showAlertOfDeactivation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Deactivated").setIcon(R.drawable.ic_delete_forever_white_24dp);
        alertDialogBuilder.setMessage("Your clinic is deactivated, Please contact your Administrator for further process");
        alertDialogBuilder.setPositiveButton("Close Application", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Uses the same blocking pattern as the deactivation dialog, here for status code 110.
     */
    private void showAlertOfHoliday() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Notice").setIcon(android.R.drawable.stat_sys_warning);
        alertDialogBuilder.setMessage("Your clinic is on holiday, Please contact your Administrator for further process");
        alertDialogBuilder.setPositiveButton("Close Application", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        // The in-memory counters are saved so the next onResume or background run reads the latest
        // values. The 3 s timer stops, and the panel connection is closed, so the next main screen
        // connects again.
        timer.cancel();
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            PrefManager.btCheck = 0;
        }
        mPrefManager.setDisplayVariable(var_display);
        mPrefManager.setIssueVariable(var_issue);
        mPrefManager.setCompleteVariable(var_complete);
        Log.d("onDestroy", mPrefManager.getDisplayVariable() + ", " + mPrefManager.getIssueVariable() + ", " + mPrefManager.getCompleteVariable());
        super.onDestroy();
    }

    /**
     * Saves the counters whenever the screen loses focus, so PrefManager holds the latest values
     * even if the screen is never resumed.
     */
    @Override
    public void onPause() {
        mPrefManager.setDisplayVariable(var_display);
        mPrefManager.setIssueVariable(var_issue);
        mPrefManager.setCompleteVariable(var_complete);
        Log.d("onPause", mPrefManager.getDisplayVariable() + ", " + mPrefManager.getIssueVariable() + ", " + mPrefManager.getCompleteVariable());
        super.onPause();
    }

    /**
     * One dialog for two failures. Code 1, sent after a failed panel connect, hides Cancel and
     * shows a button that opens BTSettingsActivity while leaving the dialog open. Code 2, sent
     * when the status request fails, shows the no-network icon. Retry closes the dialog and calls
     * init for code 1 or checkUserStatus for code 2. Cancel opens SplashActivity and finishes this
     * screen.
     */
    public void btAlert(String msg, final int code) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.bt_alert, null);


        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView txtHeadinh = (TextView) dialogView.findViewById(R.id.txtmessage);
        Button done = (Button) dialogView.findViewById(R.id.btnOk);
        Button cancel = (Button) dialogView.findViewById(R.id.btnNo);
        Button btnSetting = (Button) dialogView.findViewById(R.id.btnNo2);
        ImageView ivIcon = (ImageView) dialogView.findViewById(R.id.imageView);

        txtHeadinh.setText(msg);

        if (code == 1) {
            cancel.setVisibility(View.GONE);
            btnSetting.setVisibility(View.VISIBLE);

        } else if (code == 2) {
            ivIcon.setImageResource(R.drawable.ic_signal_wifi_off_black_24dp);
        }

        final AlertDialog b = dialogBuilder.create();

        done.setText("Retry");
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("code is", " " + code);
                if (code == 1) {
                    init();
                } else if (code == 2) {
                    checkUserStatus();
                    showLog("condition2 internet");
                }

                b.dismiss();
            }
        });
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                finish();
            }
        });

        b.show();

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, BTSettingsActivity.class));
            }
        });
    }


    /**
     * Applies the same ten-digit 7-to-9 check as the issue dialog before searchToken runs.
     */
    public void openSearchAlert() {
        promptsView = LayoutInflater.from(this).inflate(R.layout.alert_prompt_search_token, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final EditText etUserInput = (EditText) promptsView.findViewById(R.id.etMobilePrompt);
        alertDialog.setView(promptsView)
                .setCancelable(false)
                .setTitle("Search token")
                .setIcon(android.R.drawable.ic_menu_search)
                .setMessage("\nEnter mobile number to search for token")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String mobileNo = etUserInput.getText().toString();
                        String rex1 = "^[7-9][0-9]{9}$";
                        Log.e("Mobile number is", " " + mobileNo);

                        int[] myIntArray = new int[10];

                        if (mobileNo.matches(rex1)) {
                            Log.e("Value match", " start with 7,8,9");

                            for (int i1 = 0; i1 < mobileNo.length(); i1++) {
                                myIntArray[i1] = Character.digit(mobileNo.charAt(i1), 10);
                            }

                            // Here count resets on every change of digit, so only a run of five or
                            // more equal digits at the end of the number leaves count at 4 or
                            // more. 9876511111 is refused, and 9888885432 passes.
                            int count = 0;
                            for (int k = 0; k < myIntArray.length; k++) {
                                try {
                                    if (myIntArray[k] == myIntArray[k - 1]) {
                                        count++;

                                    } else {
                                        count = 0;
                                    }
                                } catch (Exception ex) {
                                    showLog("Array Exception " + ex.toString());
                                }
                            }
                            if (count < 4) {
                                if (TextUtils.isEmpty(etUserInput.getText().toString())) {
                                    Toast.makeText(MainActivity.this, "Enter valid mobile number", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    searchToken(etUserInput.getText().toString());
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Enter valid mobile number", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter valid mobile number", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }

                });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog1.show();
    }

    /**
     * Posts the clinic id and mobile number. On code 100, each token_no in the nested array is
     * added to mArrayList and the list dialog opens; code 101 shows "No record found". The list is
     * cleared as each reply arrives, so results of two searches are not mixed.
     */
    public void searchToken(final String mob_no) {
        showLog(Config.URL_SEARCH_TOKEN);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_SEARCH_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mArrayList.clear();

                        showLog("Response of search token : " + response);

                        try {
                            JSONArray array = new JSONArray(response);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                int error_code = object.getInt("error_code");
                                String message = object.getString("message");
                                showLog(message);

                                if (error_code == 100) {
                                    JSONArray array1 = object.getJSONArray("token_no");
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject object1 = array1.getJSONObject(j);
                                        String token_no = object1.getString("token_no");
                                        showLog(token_no);
                                        mArrayList.add(token_no);
                                    }
                                    AlertDialogForTokenNo();

                                } else if (error_code == 101) {
                                    Toast.makeText(MainActivity.this, "No record found", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("patient_mob_no", mob_no);

                Log.d("params for search token ", params.toString());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    /**
     * Binds mArrayList directly to the list, showing each number in txt1 of the app's
     * simple_list_item_2 layout. OK or a tap outside closes the dialog.
     */
    public void AlertDialogForTokenNo() {
        showLog("alert of token search");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.tokensearch, null);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        ListView listView = (ListView) dialogView.findViewById(R.id.sampleListView);
        final AlertDialog b = dialogBuilder.create();
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_list_item_2, R.id.txt1, mArrayList);
        listView.setAdapter(adapter);
        Button Ok = (Button) dialogView.findViewById(R.id.btnOk);
        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.dismiss();
            }
        });
        b.show();
    }

    @SuppressLint("InflateParams")
    public void showAlertForVVIPToken() {
        promptsView = LayoutInflater.from(this).inflate(R.layout.alert_prompt_vvip_token, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final EditText etUserInput = (EditText) promptsView.findViewById(R.id.etVVIPToken);

        alertDialog.setView(promptsView)
                .setCancelable(false)
                .setTitle("VVIP Token")
                .setIcon(R.drawable.ic_speaker_notes_white_24dp)
                .setMessage("\nEnter vvip token to display")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        String token_no = etUserInput.getText().toString();

                        if ((token_no == null) || (token_no.length() <= 0)) {
                            Toast.makeText(MainActivity.this, "Please enter valid token number", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            int vvip_token = Integer.parseInt(etUserInput.getText().toString());

                            if (check_issue_permission(String.valueOf(vvip_token), 0) == 'Y') {
                                check_vvip_list(String.valueOf(vvip_token), 1);
                                showLog("vvip_token : " + vvip_token);

                                if (btconnectionFlag.equals("H")) {
                                    String btFormatData = String.format("%03d", vvip_token);
                                    strDataForBT = "$" + mPrefManager.getDeviceID() + "=P" + btFormatData + "#"; // last Character "#" indicate end of line (EOL)
                                    showLog(strDataForBT);
                                    mConnectedThread.write(strDataForBT);
                                }
                            } else {
                                Toast.makeText(MainActivity.this, "Token number does not exist in VIP issue list.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }

                });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog1.show();
    }


    /**
     * Marks the flow as Booking and opens a date picker on the onCreate date. A valid pick stores
     * strDate and starts the shift lookup, whose reply opens showShiftDetails.
     */
    public void openFutureBookingAlert() {
        strOperationType = "Booking";
        strDate = "";
        Log.e("OpenDate function", "call");

        dd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    // The picker's month is zero-based, hence the + 1. The unpadded text is parsed
                    // with the yyyy-MM-dd pattern and then formatted back with padding.
                    String dateInString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    Date date = formatter.parse(dateInString);

                    // The picked date is compared as a whole with the current day (yyyy-MM-dd
                    // text sorts by date), so only a date after today passes.
                    if (formatter.format(date).compareTo(formatter.format(Calendar.getInstance().getTime())) > 0) {
                        strDate = formatter.format(date);
                        Log.d("My date", "ssm" + formatter.format(date));

                        getShiftTime();
                        // This zeroing runs right after the lookup is queued and before its reply
                        // can arrive on the main thread, so it does not clear the flags that the
                        // reply sets.
                        cShift1 = cShift2 = 0;
                    } else {
                        showResponse("Select valid date");
                    }
                } catch (Exception e) {
                    // Any exception while parsing or starting the lookup shows the generic
                    // exception message.
                    showResponse(getResources().getString(R.string.exceptionMessage));
                }
            }
        }, cyear, month, day);
        dd.show();
    }

    /**
     * A generic message dialog with a single OK button. It stays cancelable, so a tap outside also
     * closes it.
     */
    public void showResponse(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.show_response, null);

        dialogBuilder.setView(dialogView);
        TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtmessage);
        final Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

        txtMsg.setText(msg);
        final AlertDialog b = dialogBuilder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
        b.show();
    }

    /**
     * Posts mode enquiry for strDate and reads the reply by position: entry 0 holds the overall
     * error_code, entry 1 an object with shift1 and entry 3 an object with shift2, while entry 2
     * is not read. Each shift with code 100 or 105 fills its time range, max token and
     * max-per-shift text and sets its flag. If both shifts return 103, a message is shown;
     * otherwise the shift dialog opens.
     */
    public void getShiftTime() {
        showLog(Config.URL_FUTURE_BOOKING);

        StringRequest strReq = new StringRequest(Request.Method.POST, Config.URL_FUTURE_BOOKING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                showLog("response for shift time : " + response);

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObjectErrorCode = jsonArray.getJSONObject(0);
                    Log.e("Error code", " " + jsonObjectErrorCode.toString());
                    int errorCode = jsonObjectErrorCode.getInt("error_code");
                    if (errorCode == 100) {
                        cShift1 = cShift2 = 0;
                        JSONObject jsonObject1 = jsonArray.getJSONObject(1);
                        Log.e("Json Object1", " " + jsonObject1.toString());
                        JSONObject jsonObject = jsonObject1.getJSONObject("shift1");
                        int errorCode1 = jsonObject.getInt("error_code");
                        if (errorCode1 == 100 || errorCode1 == 105) {
                            String shift1 = jsonObject.getString("shift1");
                            String shift1_start_time = jsonObject.getString("shift1_start_time");
                            String shift1_stop_time = jsonObject.getString("shift1_stop_time");
                            String shift1_max_token = jsonObject.getString("shift1_max_token");
                            String max_patient_per_shift = jsonObject.getString("max_patient_per_shift");
                            Log.e(" values is ", "Shift 1 : " + shift1 + ",Shift start time : " + shift1_start_time + ",Shift 1 stop time : " + shift1_stop_time + ",Shift 1 max token : " + shift1_max_token + ",Max patient permitted per shift: " + max_patient_per_shift);

                            // Times are cut to their first five characters, so "09:30:00" and
                            // "13:00:00" give "09:30 to 13:00".
                            strTime1 = shift1_start_time.substring(0, 5) + " to " + shift1_stop_time.substring(0, 5);
                            Log.e("Shift time 1", " " + strTime1);
                            strToken1 = shift1_max_token;
                            strMax1 = max_patient_per_shift;
                            cShift1 = 1;

                        }

                        JSONObject jsonObject3 = jsonArray.getJSONObject(3);
                        Log.e("Json Object1", " " + jsonObject3.toString());
                        JSONObject jsonObject2 = jsonObject3.getJSONObject("shift2");
                        int errorCode2 = jsonObject2.getInt("error_code");
                        if (errorCode2 == 100 || errorCode2 == 105) {
                            String shift2 = jsonObject2.getString("shift2");
                            String shift2_start_time = jsonObject2.getString("shift2_start_time");
                            String shift2_stop_time = jsonObject2.getString("shift2_stop_time");
                            String shift2_max_token = jsonObject2.getString("shift2_max_token");
                            String max_patient_per_shift = jsonObject2.getString("max_patient_per_shift");
                            Log.e(" values is 2", " " + shift2 + " " + shift2_start_time + " " + shift2_stop_time + " " + shift2_max_token + " " + max_patient_per_shift);

                            strTime2 = shift2_start_time.substring(0, 5) + " to " + shift2_stop_time.substring(0, 5);
                            Log.e("Shift time 1", " " + strTime1);
                            strToken2 = shift2_max_token;
                            strMax2 = max_patient_per_shift;
                            cShift2 = 1;
                        }

                        // The dialog opens whenever either shift code differs from 103, even if
                        // neither shift was marked available. Rows whose flag stayed 0 are hidden
                        // there.
                        if ((errorCode1 == 103) && (errorCode2 == 103)) {
                            showResponse(getResources().getString(R.string.otherErrorMsg));
                        } else {
                            showShiftDetails();
                        }
                    } else {
                        showResponse(jsonObjectErrorCode.getString("message"));
                    }
                } catch (JSONException ex) {
                    showResponse(getResources().getString(R.string.exceptionMessage));
                    Log.e("Json Exception", " " + ex.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONSE  - ", error.toString());
                showResponse(getResources().getString(R.string.serverResponseTimeOut));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Adding parameters to request
                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("mode", "enquiry");
                params.put("date_of_booking", strDate);

                Log.d("Params for shift time ", " " + params.toString());
                return params;
            }
        };
        String req_queue = "Stringaddress";
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(strReq);
        AppController.getInstance().addToRequestQueue(strReq, req_queue);
    }

    /**
     * Builds the shift chooser from the fields set by getShiftTime. In a booking, a shift whose
     * max-per-shift text is "Yes" is refused; otherwise shift is set and the mobile dialog opens.
     * In a reset, a tap sets shift and calls resetApp directly.
     */
    public void showShiftDetails() {
        LayoutInflater li = LayoutInflater.from(context);
        promptsView = li.inflate(R.layout.detailes_list_data, null);

        alertDialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.YourStyle);
        alertDialogBuilder.setCustomTitle(promptsView);

        alertDialogBuilder.setInverseBackgroundForced(false);

        TextView textHeading = (TextView) promptsView.findViewById(R.id.txtheading);
        textHeading.setVisibility(View.VISIBLE);
        txtDate = (TextView) promptsView.findViewById(R.id.txtDate);
        firstHalfTime = (TextView) promptsView.findViewById(R.id.txtTime1);
        secondHalfTime = (TextView) promptsView.findViewById(R.id.txtTime2);
        availableToken1 = (TextView) promptsView.findViewById(R.id.txtToken1);
        availableToken2 = (TextView) promptsView.findViewById(R.id.txtToken2);

        LinearLayout layout1 = (LinearLayout) promptsView.findViewById(R.id.layout1);
        LinearLayout layout2 = (LinearLayout) promptsView.findViewById(R.id.layout2);
        LinearLayout layoutDate = (LinearLayout) promptsView.findViewById(R.id.layoutDate);
        ImageView date = (ImageView) promptsView.findViewById(R.id.date);

        Log.e("Value of Shift is", " " + cShift1 + "  " + cShift2);
        // Each row is hidden when the last lookup did not report its shift as available.
        if (cShift1 == 0) {
            layout1.setVisibility(View.GONE);
        }
        if (cShift2 == 0) {
            layout2.setVisibility(View.GONE);
        }

        // Reset and booking share this dialog; only the heading and the row actions differ.
        if (strOperationType.equalsIgnoreCase("Reset")) {
            textHeading = (TextView) promptsView.findViewById(R.id.txtheading);
            textHeading.setVisibility(View.VISIBLE);
            textHeading.setText("Select shift you want to start");
        } else {
            textHeading.setText("Select shift you want to book token for");
        }

        txtDate.setText(strDate);
        firstHalfTime.setText(strTime1);
        availableToken1.setText(strToken1);

        secondHalfTime.setText(strTime2);
        availableToken2.setText(strToken2);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strOperationType.equalsIgnoreCase("Booking")) {
                    if (strMax1.equalsIgnoreCase("Yes")) {
                        showResponse("Booking Closed");
                        alertDialog.dismiss();
                    } else {
                        shift = "1";
                        showAlertForMobNoFuture();
                        alertDialog.dismiss();
                    }
                } else {
                    shift = "1";
                    resetApp();
                    alertDialog.dismiss();

                }
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strOperationType.equalsIgnoreCase("Booking")) {
                    if (strMax2.equalsIgnoreCase("Yes")) {
                        showResponse("Booking Close");
                        alertDialog.dismiss();
                    } else {
                        shift = "2";
                        showAlertForMobNoFuture();
                        alertDialog.dismiss();
                    }
                } else {
                    shift = "2";
                    resetApp();
                    alertDialog.dismiss();
                }
            }
        });

        // Both the date row and the icon reopen the date picker only in the booking flow. In the
        // reset flow the date is fixed to the day the reset was asked for.
        layoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strOperationType.equalsIgnoreCase("Booking")) {
                    openFutureBookingAlert();
                    alertDialog.dismiss();
                }
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strOperationType.equalsIgnoreCase("Booking")) {
                    openFutureBookingAlert();
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Posts mode reset with the chosen shift. On code 100, var_issue becomes the server's
     * max_token_no capped by the stored max token, display and complete go to 0, and both VVIP
     * lists become "0". When connected, the panel is sent a frame with 000. For example,
     * max_token_no 30 with a stored max of 25 gives var_issue 25, while the message still shows
     * 30.
     */
    public void resetApp() {
        showLog(Config.URL_SEND_ISSUE_DATA);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_SEND_ISSUE_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            Log.e("Json Response for reset app : ", " " + jsonObject.toString());

                            int error_code = jsonObject.getInt("error_code");
                            String message_response = jsonObject.getString("message");

                            if (error_code == 100) {
                                intCurrent_Token = jsonObject.getInt("max_token_no");
                                int sp_max_token = Integer.parseInt(mPrefManager.getMaxToken());
                                if (intCurrent_Token > sp_max_token) {
                                    var_issue = sp_max_token;
                                } else {
                                    var_issue = intCurrent_Token;
                                }
                                var_display = 0;
                                var_complete = 0;
                                intVvipIssueToken = 0;
                                mPrefManager.setIssueVariable(var_issue);
                                mPrefManager.setDisplayVariable(var_display);
                                mPrefManager.setCompleteVariable(var_complete);

                                tvTokenDisplay.setText("Token display : " + var_display);
                                tvToken.setText("Token issued : " + var_issue);
                                vvip_list = "0";
                                vvip_issue_list = "0";
                                mPrefManager.setVVIPList(vvip_list);
                                mPrefManager.setVVIPIssueList(vvip_issue_list);
                                showLog("vvip list on reset : " + mPrefManager.getVVIPList());
                                showResponse(message_response + " \nMaximum issue token is " + intCurrent_Token);
                                showLog("Bluetooth Flag : " + btconnectionFlag);

                                if (btconnectionFlag.equals("H")) {
                                    strDataForBT = "$" + mPrefManager.getDeviceID() + "=P000#"; // last Character "#" indicate end of line (EOL)
                                    showLog(strDataForBT);
                                    mConnectedThread.write(strDataForBT);
                                }

                            } else if (error_code == 101) {
                                showResponse(message_response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("mode_of_act", "reset");
                params.put("token_no", "");
                params.put("issuer_name", "");
                params.put("mobile_no", "");
                params.put("token_count", "");
                params.put("shift", shift);


                Log.d("params for reset", params.toString());

                return params;
            }

        };
        String req_queue = "Stringaddress";
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, req_queue);
    }

    @SuppressLint("InflateParams")
    public void showAlertForMobNoFuture() {
        promptsView = LayoutInflater.from(this).inflate(R.layout.enter_mobile_alert, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final EditText etUserInputMob = (EditText) promptsView.findViewById(R.id.etMobPrompt);
        final EditText etUserInputName = (EditText) promptsView.findViewById(R.id.etNamePrompt);
        final Button btnOk = (Button) promptsView.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) promptsView.findViewById(R.id.btnNo);
        final TextView txtError = (TextView) promptsView.findViewById(R.id.txtError);

        etUserInputMob.setInputType(InputType.TYPE_CLASS_PHONE);
        etUserInputMob.setHint("Mobile number (10 digits)");

        alertDialog.setView(promptsView)
                .setTitle("Issue token")
                .setIcon(null)
                .setCancelable(false)
                .setMessage("\nEnter patient's mobile number to generate token");

        final AlertDialog alertDialog1 = alertDialog.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                strName = etUserInputName.getText().toString();
                String mobileNo = etUserInputMob.getText().toString();
                String rex1 = "^[7-9][0-9]{9}$";
                Log.e("Mobile number is", " " + mobileNo);

                int[] myIntArray = new int[10];

                if (mobileNo.matches(rex1)) {
                    Log.e("Value match", " start with 7,8,9");

                    for (int i = 0; i < mobileNo.length(); i++) {
                        myIntArray[i] = Character.digit(mobileNo.charAt(i), 10);
                    }

                    // Follows the same run rule as the issue dialog: once four equal neighbours
                    // are counted, the number stays refused. The index -1 exception at k = 0 is
                    // swallowed without a log here.
                    int count = 0;
                    for (int k = 0; k < myIntArray.length; k++) {
                        try {
                            if (myIntArray[k] == myIntArray[k - 1]) {
                                count++;
                            } else {
                                Log.e("Count is", " " + count);
                                if (count < 4) {
                                    count = 0;
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                    if (count < 4) {
                        if (TextUtils.isEmpty(etUserInputMob.getText().toString())) {
                            txtError.setText("Enter valid mobile number");
                            txtError.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            // issueToken only queues the request. Volley builds its body later,
                            // on its own thread, and reads strMobile and strName at that time, so
                            // both are set before it is queued.
                            strMobile = etUserInputMob.getText().toString();
                            issueToken();
                            alertDialog1.dismiss();
                        }
                    } else {
                        txtError.setText("Enter valid mobile number");
                        txtError.setVisibility(View.VISIBLE);
                    }
                } else {
                    txtError.setText("Enter valid mobile number");
                    txtError.setVisibility(View.VISIBLE);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });


        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog1.show();
    }

    /**
     * Posts mode booking with strName, strDate, strMobile and shift, all read from fields when the
     * body is built. On code 100 the message shows the token number and booking date from the
     * reply; any other code shows the server's message.
     */
    public void issueToken() {
        showLog(Config.URL_FUTURE_BOOKING);

        StringRequest strReq = new StringRequest(Request.Method.POST, Config.URL_FUTURE_BOOKING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.e("Response is", " " + jsonArray.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    int errorCode = jsonObject.getInt("error_code");
                    if (errorCode == 100) {
                        showResponse(jsonObject.getString("message") + "\nYour token number is " + jsonObject.getString("token_no") + "\n and booking date is " + jsonObject.getString("date"));
                    } else {
                        showResponse(jsonObject.getString("message"));
                    }
                } catch (JSONException ex) {
                    Log.e("Json Exception is", " " + ex.toString());
                    showResponse(getResources().getString(R.string.exceptionMessage));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONSE  - ", error.toString());
                showResponse(getResources().getString(R.string.serverResponseTimeOut));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Adding parameters to request
                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("mode", "booking");
                params.put("patient_name", strName);
                params.put("date_of_booking", strDate);
                params.put("mobile_no", strMobile);
                params.put("shift", shift);

                Log.d("Params for future booking", " " + params.toString());
                return params;
            }
        };
        String req_queue = "Stringaddress";
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(strReq);
        AppController.getInstance().addToRequestQueue(strReq, req_queue);
    }


    /**
     * Posts the displayed number read from PrefManager, so the save in fnSendBtData has to come
     * first. Code 110 opens the booked-token notice. A network error is only logged, whereas
     * sendDisplayData shows the timeout dialog.
     */
    public void sendDisplayDataFromServices(final Context mContext) {

        showLog(Config.URL_UPDATE_DISPLAY);

        StringRequest strReq = new StringRequest(Request.Method.POST, Config.URL_UPDATE_DISPLAY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.e("Response of update display", " " + jsonArray.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String message_response = jsonObject.getString("message");
                    int errorCode = jsonObject.getInt("error_code");

                    if (errorCode == 100) {
                        showLog("Token display data updated : " + mPrefManager.getDisplayVariable());
                    } else if (errorCode == 110) {
                        showAlertOfAadharBookedToken(message_response);
                    }

                } catch (JSONException ex) {
                    Log.e("Json Exception is", " " + ex.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONSE  - ", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Adding parameters to request
                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("token_display", String.valueOf(mPrefManager.getDisplayVariable()));
                Log.d("Params for update display", " " + params.toString());
                return params;
            }
        };


        String req_queue = "Stringaddress";
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(strReq);
        AppController.getInstance().addToRequestQueue(strReq, req_queue);

    }

    /**
     * Sends the same post as sendDisplayDataFromServices. A network error here shows the timeout
     * dialog.
     */
    public void sendDisplayData() {

        showLog(Config.URL_UPDATE_DISPLAY);

        StringRequest strReq = new StringRequest(Request.Method.POST, Config.URL_UPDATE_DISPLAY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.e("Response of update display", " " + jsonArray.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String message_response = jsonObject.getString("message");
                    int errorCode = jsonObject.getInt("error_code");

                    if (errorCode == 100) {
                        showLog("Token display data updated : " + mPrefManager.getDisplayVariable());
                    } else if (errorCode == 110) {
                        showAlertOfAadharBookedToken(message_response);
                    }

                } catch (JSONException ex) {
                    Log.e("Json Exception is", " " + ex.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONSE  - ", error.toString());
                showResponse(getResources().getString(R.string.serverResponseTimeOut));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Adding parameters to request
                params.put("clinic_id", mPrefManager.getClinicId());
                params.put("token_display", String.valueOf(mPrefManager.getDisplayVariable()));
                Log.d("Params for update display", " " + params.toString());
                return params;
            }
        };


        String req_queue = "Stringaddress";
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().cancelPendingRequests(strReq);
        AppController.getInstance().addToRequestQueue(strReq, req_queue);

    }

    // this function is secondary part of vvip function
    // if action is 0 it is used to check whether token is in vvip list or not
    // if action is 1 it is used to add token to the vvip list

    char check_vvip_list(String value, int action) {                     // used to check current token no to be displayed is vvip or not

        if (action == 1) {
            vvip_list = vvip_list + "," + value;
            showLog("log before adding vviplist : " + vvip_list);
            mPrefManager.setVVIPList(vvip_list);
            showLog("added in : " + vvip_list + ",value:" + value);
        }

        if (action == 0) {
            // The lookarounds match value only as a whole comma-separated entry. In "0,12,5", "5"
            // and "12" are found, but "1" and "2" are not. value comes from String.valueOf of an
            // int, so it holds no regex metacharacters.
            Pattern pattern = Pattern.compile("(?<=^|,)" + value + "(?=,|$)");
            Matcher matcher = pattern.matcher(vvip_list);
            boolean found = matcher.find();

            if (found == true) {
                showLog("String found");
            } else {
                showLog("String not found");
                return 'N';
            }
        }
        // Any action other than 0, including 1 after the number has been added, returns 'Y'.
        return 'Y';
    }

    /**
     * This works the same way as check_vvip_list, but on vvip_issue_list, the numbers already
     * handed out through VIP issue. 'Y' means the number is taken.
     */
    char check_issue_permission(String value, int action) {                     // used to check current token to be given is vvip and unique

        if (action == 1) {
            vvip_issue_list = vvip_issue_list + "," + value;
            showLog("vvip issue list : " + vvip_issue_list);
            mPrefManager.setVVIPIssueList(vvip_issue_list);
            showLog("added vvip issue list : " + vvip_issue_list + ",value : " + value);
        }

        if (action == 0) {
            // Uses the same whole-entry match as check_vvip_list. After a reset sets the list to
            // "0", only 0 counts as taken.
            Pattern pattern = Pattern.compile("(?<=^|,)" + value + "(?=,|$)");
            Matcher matcher = pattern.matcher(vvip_issue_list);
            boolean found = matcher.find();

            if (found == true) {
                showLog("String found");
            } else {
                showLog("String not found");
                return 'N';
            }
        }
        return 'Y';
    }

}
