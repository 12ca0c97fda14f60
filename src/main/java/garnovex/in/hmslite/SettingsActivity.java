/*
 * Lets an operator view and change stored settings (server address, device id, maximum token) and
 * run three server actions: checking a server address, posting the clinic's GPS position and
 * deactivating the clinic. onCreate fills the fields from PrefManager and wires each button, and
 * the location and deactivation actions first pass through a password dialog. Each server action
 * is a Volley POST string request queued on the AppController singleton. Its form fields are read
 * from PrefManager, and its callbacks write results back to PrefManager and report them as toasts.
 * The GPSTracker made in onCreate supplies the position and is stopped in onStop.
 */
package garnovex.in.hmslite;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import garnovex.in.hmslite.app.AppController;
import garnovex.in.hmslite.helper.Config;
import garnovex.in.hmslite.helper.GPSTracker;
import garnovex.in.hmslite.helper.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Backing store for every saved value here; the click handlers both write to it and read back
     * from it.
     */
    PrefManager mPrefManager;
    EditText etDeviceID, etServerIP, etSaveMaxToken;
    Button btnHelp, btnTestServerIP, btnDeactivate, btnBTDisplaySettings, btnSaveDeviceID, btnSaveMaxToken, btnGetLocation;
    Config mConfig;
    RelativeLayout mRelativeLayout;
    TextView tvClinicName;
    /**
     * Created once in onCreate and stopped in onStop; getClinicLocation reads its last position.
     */
    GPSTracker gpsTracker;

    String stringLatitude = "";
    String stringLongitude = "";

    public final static String KEY_SERVER_IP = "server_ip";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mPrefManager = new PrefManager(this);
        mConfig = new Config(SettingsActivity.this);
        // The address from Config is only logged; the server field is filled from PrefManager
        // further down.
        String ip_address = mConfig.getServerSettings();
        Log.d("ip", "" + ip_address);
        gpsTracker = new GPSTracker(SettingsActivity.this);

        // set background
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_settings_activity);
        mRelativeLayout.setBackgroundResource(R.drawable.bge);
        etDeviceID = (EditText) findViewById(R.id.etDeviceId);
        etServerIP = (EditText) findViewById(R.id.etServerIP);
        btnTestServerIP = (Button) findViewById(R.id.btnTestIP);
        tvClinicName = (TextView) findViewById(R.id.tvClinicName);
        etSaveMaxToken = (EditText) findViewById(R.id.etMaxToken);
        btnSaveMaxToken = (Button) findViewById(R.id.btnSaveMaxToken);

        // Each field is filled only when its preference returns non-null, so a fresh install shows
        // the layout's own text.
        if (mPrefManager.getServerIP() != null) {
            etServerIP.setText(mPrefManager.getServerIP());
        }
        if (mPrefManager.getDeviceID() != null) {
            etDeviceID.setText(mPrefManager.getDeviceID());
        }
        if (mPrefManager.getClinicName() != null) {
            tvClinicName.setText(mPrefManager.getClinicName());
        }
        if (mPrefManager.getMaxToken() != null) {
            etSaveMaxToken.setText(mPrefManager.getMaxToken());
        }

        btnTestServerIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed address is tested as is; it is stored only if the server answers.
                GetAddress(etServerIP.getText().toString());
            }
        });

        btnGetLocation = (Button) findViewById(R.id.btnGetLocation);
        btnGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAlertForLocation();
            }
        });

        /* to change maximum token number */
        btnSaveMaxToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored without checks, so an empty field saves an empty string.
                mPrefManager.setMaxToken(etSaveMaxToken.getText().toString());
                // MainActivity is opened on top of this activity, which is not finished, so Back
                // returns here; the toast that follows reads the value back from PrefManager.
                startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                Toast.makeText(SettingsActivity.this, "Maximum token " + mPrefManager.getMaxToken() + " set", Toast.LENGTH_SHORT).show();
            }
        });

        btnBTDisplaySettings = (Button) findViewById(R.id.btnBTDisplaySettings);
        btnBTDisplaySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored flag of exactly 1 opens the display settings, and this activity is
                // then finished; any other value just shows the restart hint.
                if (mPrefManager.getUseBt() == 1) {
                    startActivity(new Intent(SettingsActivity.this, BTSettingsActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "You need to restart the application in order to connect to display terminal.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnDeactivate = (Button) findViewById(R.id.btnDeactivate);
        btnDeactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForDeactivation();
            }
        });

        btnSaveDeviceID = (Button) findViewById(R.id.btnSaveDeviceID);
        btnSaveDeviceID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved without validation, then read back from PrefManager for the log and the
                // toast, so both show what was actually stored.
                mPrefManager.setDeviceID(etDeviceID.getText().toString());
                showLog(mPrefManager.getDeviceID());
                Toast.makeText(getApplicationContext(), "Device id : " + mPrefManager.getDeviceID() + " saved.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a password and starts the location update only if it matches the stored location
     * password.
     */
    private void showAlertForLocation() {
        View promptsView = LayoutInflater.from(SettingsActivity.this)
                .inflate(R.layout.alert_prompt, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        final EditText etUserInput = (EditText) promptsView.findViewById(R.id.etPasswordPrompt);
        alertDialog.setView(promptsView)
                .setCancelable(false)
                .setTitle("Access location")
                .setIcon(android.R.drawable.ic_menu_mylocation)
                .setMessage("\nPlease enter password to update your clinic gps location to server.\n")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // String.equals returns false for a null argument, so if no location
                        // password is stored, every entry is rejected.
                        if (etUserInput.getText().toString().equals(mPrefManager.getLocationPassword())) {
                            getClinicLocation();
                        } else {
                            Toast.makeText(SettingsActivity.this, "Enter correct password", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        AlertDialog alertDialog1 = alertDialog.create();
        // Keeps the soft keyboard visible while the dialog has focus, so the password can be typed
        // without first tapping the field.
        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog1.show();
    }


    /**
     * Posts the address to a check script on that same host, and treats any successful HTTP
     * response as proof that the address works.
     */
    public void GetAddress(final String server_ip) {
        final String URL_LOCALHOST_CHECK_IP = "http://" + server_ip + "/pqm/pqm_lite/check_ip.php";

        showLog(URL_LOCALHOST_CHECK_IP);
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_LOCALHOST_CHECK_IP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(SettingsActivity.this.getApplicationContext(), "Connection established", Toast.LENGTH_SHORT).show();
                // The address is saved only here, after a reply; the body is not inspected, so any
                // successful response counts.
                mPrefManager.setServerIP(server_ip);
                // The field's text color marks the result: one color on success and a different
                // one in the error handler.
                etServerIP.setTextColor(Color.parseColor("#FF00C853"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("check ip on error response");
                etServerIP.setTextColor(Color.parseColor("#FFD50000"));
                Toast.makeText(SettingsActivity.this.getApplicationContext(), "Cannot establish stable internet connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the address is sent
                // as form field ip as well as being part of the URL.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ip", server_ip);
                showLog(" params posted for check ip :  " + server_ip);
                return params;
            }
        };
        // 5000 ms timeout with one retry; with Volley's default multiplier of 1, the retry waits
        // 5000 + 5000 × 1 = 10000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // AppController is asked to drop pending requests before this one is queued under its tag.
        AppController.getInstance().cancelPendingRequests(strReq);
        String req_queue = "Stringaddress";
        AppController.getInstance().addToRequestQueue(strReq, req_queue);
    }

    public void showLog(String message) {
        Log.d("SettingsActivity", message);
    }

    /**
     * Asks the server to uninstall this clinic; on success the local issue, display and complete
     * flags and the clinic id are cleared.
     */
    private void sendDeactivateCommand() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_SEND_ISSUE_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(Config.URL_SEND_ISSUE_DATA);
                        showLog("Response" + response);
                        try {
                            // The response must be a JSON array. Each element is handled in turn,
                            // and a parse failure is printed and told to the user.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int error_code = jsonObject.getInt("error_code");
                                showLog("error_code : " + error_code);
                                String message_response = jsonObject.getString("message");
                                // Only code 100 resets local state; code 101 only shows the
                                // server's message, and any other code is ignored silently.
                                if (error_code == 100) {

                                    Toast.makeText(SettingsActivity.this, message_response, Toast.LENGTH_SHORT).show();
                                    // All three flags go to 0 and the clinic id to null before
                                    // MainActivity opens, so it starts from an unregistered state.
                                    mPrefManager.setIssueVariable(0);
                                    mPrefManager.setDisplayVariable(0);
                                    mPrefManager.setCompleteVariable(0);
                                    mPrefManager.setCLinicId(null);  //--> set clinic id as null
                                    showLog("" + mPrefManager.getClinicId());
                                    startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                                } else if (error_code == 101) {
                                    Toast.makeText(SettingsActivity.this, message_response, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.exceptionMessage), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Any Volley failure, whether a timeout, no connection or an HTTP error,
                        // shows the same timeout message.
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.serverResponseTimeOut), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The clinic id is read when Volley builds the body, so the value sent is the one
                // stored at send time.
                params.put("clinic_id", mPrefManager.getClinicId());
                // The shared issue endpoint is told to uninstall by mode_of_act; the token fields
                // are sent empty.
                params.put("mode_of_act", "uninstall");
                params.put("token_no", "");
                params.put("issuer_name", "");
                params.put("mobile_no", "");
                params.put("token_count", "");

                Log.d("params for uninstall", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    /**
     * Asks for confirmation plus a code, and sends the deactivation request only when the code
     * matches.
     */
    public void showAlertForDeactivation() {
        View promptsView = LayoutInflater.from(SettingsActivity.this)
                .inflate(R.layout.alert_prompt, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        final EditText etUserInput = (EditText) promptsView.findViewById(R.id.etPasswordPrompt);
        alertDialog.setView(promptsView)
                .setCancelable(false)
                .setTitle("Deactivate Application")
                .setIcon(R.drawable.ic_delete_forever_white_24dp)
                .setMessage("\nAre you sure you want to deactivate the application?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The typed text must equal a fixed literal; a wrong entry only shows a
                        // toast and the dialog closes.
                        if (etUserInput.getText().toString().equals("1234")) {
                            sendDeactivateCommand();
                        } else {
                            Toast.makeText(SettingsActivity.this, "Enter correct password", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();


    }

    /**
     * Shows the help layout with an Okay button; both the Okay button and the troubleshoot button
     * have empty handlers, so either one only closes or does nothing.
     */
    public void openHelpAlert() {
        View promptsView = LayoutInflater.from(SettingsActivity.this)
                .inflate(R.layout.alert_help, null, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);

        final Button btnTroubleShoot = (Button) promptsView.findViewById(R.id.btnTroubleShoot);

        alertDialog.setView(promptsView)
                .setCancelable(false) // To make the alert dialog dismiss only on the button click
                .setMessage("Are you sure you want to deactivate the application?")
                .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        btnTroubleShoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Posts the current position only if the tracker can supply one; otherwise the tracker's own
     * settings prompt is shown.
     */
    public void getClinicLocation() {
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            showLog("lat : " + latitude + ",long : " + longitude);
            String strLat = String.valueOf(latitude);
            String strLong = String.valueOf(longitude);
            // A coordinate of exactly 0 on either axis counts as no fix; for example, latitude
            // 12.5 with longitude 0.0 shows the error toast and sends nothing.
            if (latitude != 0 && longitude != 0)
                updateLocation(strLat, strLong);

            else
                Toast.makeText(SettingsActivity.this, "Something went wrong, try again later...", Toast.LENGTH_SHORT).show();
        } else {
            gpsTracker.showSettingsAlert();

        }

    }

    /**
     * Sends the clinic id and the two coordinate strings to the location endpoint and reports the
     * server's result code as a toast.
     */
    public void updateLocation(final String stringLatitude, final String stringLongitude) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.URL_LOCATION_UPDATE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showLog(Config.URL_LOCATION_UPDATE);
                        showLog("Response" + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int error_code = jsonObject.getInt("error_code");
                                showLog("error_code : " + error_code);
                                // The message is read only so that a missing key throws
                                // JSONException; the value itself is not used.
                                jsonObject.getString("message");
                                // Code 100 and code 101 each show a fixed text; other codes show
                                // nothing.
                                if (error_code == 100) {
                                    Toast.makeText(SettingsActivity.this, "Location updated successfully", Toast.LENGTH_SHORT).show();

                                } else if (error_code == 101) {
                                    Toast.makeText(SettingsActivity.this, "Something went wrong, try again...", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors, like network errors below, are only printed, so the
                            // user sees no toast for them.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("clinic_id", mPrefManager.getClinicId());
                // The form field names must match what the location endpoint expects, including
                // their spelling.
                params.put("gps_coordinate_longittute", stringLongitude);
                params.put("gps_coordinate_latitude", stringLatitude);
                Log.d("params for location", params.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().cancelPendingRequests(stringRequest);
        AppController.getInstance().addToRequestQueue(stringRequest, "Config");
    }

    @Override
    public void onStop() {
        // Location updates are stopped every time the activity leaves the screen, before the
        // framework's own onStop runs.
        gpsTracker.stopUsingGPS();
        super.onStop();
    }
}
