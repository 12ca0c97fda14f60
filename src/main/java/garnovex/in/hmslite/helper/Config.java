/*
 * Holds the server endpoint URLs as mutable static strings, starting from fixed defaults.
 * getServerSettings reads server_ip from the GARNOVEX_HMS_Lite preferences and, when it is set,
 * rebuilds ten URLs on that host. It leaves URL_REGISTER, URL_VERIFY, URL_VISIT_RECORD,
 * URL_CONFIRMATION, URL_LOCK_RELEASE and the store URL as they are. The class extends
 * AppCompatActivity but is built directly from a Context, whose preferences it reads.
 */
package garnovex.in.hmslite.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

@SuppressLint("Registered")
public class Config extends AppCompatActivity {

    /**
     * Overwritten on each getServerSettings call, and set to null when no IP is saved.
     */
    public static String ServerIP = "";
    public static String URL_CHECK_CLINIC_DATA = "http://pqm-server.example/pqm/pqm_lite/check_clinicid_and_insert.php";
    public static String URL_CHECK_IP = "http://pqm-server.example/pqm/pqm_lite/check_ip.php";
    public static String URL_SEND_ISSUE_DATA = "http://pqm-server.example/pqm/pqm_lite/token_enq_issue_sms.php";
    public static String URL_GET_USER_STATUS = "http://pqm-server.example/pqm/pqm_lite/check_clinicid_and_status.php";
    public static String URL_SEARCH_TOKEN = "http://pqm-server.example/pqm/pqm_lite/search_patient_mob_no.php";
    public static String URL_FUTURE_BOOKING = "http://pqm-server.example/pqm/pqm_lite/pqm_future_booking.php";
    public static String URL_UPDATE_DISPLAY = "http://pqm-server.example/pqm/pqm_lite/token_display.php";
    public static String URL_LOCATION_UPDATE = "http://pqm-server.example/pqm/pqm_lite/update_location.php";
    public static String URL_SKIP_TOKEN = "http://pqm-server.example/pqm/pqm_lite/skip_status.php";
    public static String URL_REGISTER  = "http://pqm-server.example/pqm/pqm_lite/register.php";
    public static String URL_VERIFY  = "http://pqm-server.example/pqm/pqm_lite/varify.php";
    public static String URL_VISIT_RECORD  = "http://pqm-server.example/pqm/pqm_lite/visit_record.php";
    public static String URL_HOLIDAY  = "http://pqm-server.example/pqm/pqm_lite/holiday.php";
    public static String URL_CONFIRMATION  = "http://pqm-server.example/pqm/pqm_lite/confirm.php";
    public static String URL_LOCK_RELEASE  = "http://pqm-server.example/pqm/pqm_lite/lock_release.php";
    // The app store's details page, read by VersionCheckClass for the latest version.
    public static String URL_APP_STORE_PAGE = "http://play.google.com/store/apps/details?id=garnovex.in.hmslite";
    Context context;
    SharedPreferences sharedPreferences;

    public Config(Context context) {
        this.context = context;
        // The preferences file is opened with PrefManager's mode constant.
        sharedPreferences = context.getSharedPreferences("GARNOVEX_HMS_Lite", PrefManager.PRIVATE_MODE);
    }

    public String getServerSettings(){
        ServerIP = sharedPreferences.getString("server_ip", null);
        // With no saved IP only a toast appears. The URLs keep their last values and null is
        // returned.
        if (ServerIP==null){
            Toast.makeText(context, "Server IP does not exist", Toast.LENGTH_SHORT).show();
        }else {
            URL_CHECK_CLINIC_DATA = "http://" + ServerIP + "/pqm/pqm_lite/check_clinicid_and_insert.php";
            URL_CHECK_IP = "http://" + ServerIP + "/pqm/pqm_lite/check_ip.php";
            URL_SEND_ISSUE_DATA = "http://" + ServerIP + "/pqm/pqm_lite/token_enq_issue_sms.php";
            URL_GET_USER_STATUS = "http://" + ServerIP + "/pqm/pqm_lite/check_clinicid_and_status.php";
            URL_SEARCH_TOKEN = "http://" + ServerIP + "/pqm/pqm_lite/search_patient_mob_no.php";
            URL_FUTURE_BOOKING = "http://" + ServerIP + "/pqm/pqm_lite/pqm_future_booking.php";
            URL_UPDATE_DISPLAY = "http://" + ServerIP + "/pqm/pqm_lite/token_display.php";
            URL_LOCATION_UPDATE = "http://" + ServerIP + "/pqm/pqm_lite/update_location.php";
            URL_SKIP_TOKEN = "http://" + ServerIP + "/pqm/pqm_lite/skip_status.php";
            URL_HOLIDAY = "http://" + ServerIP + "/pqm/pqm_lite/holiday.php";
        }
        // The return value is the same value now held in the static ServerIP.
        return ServerIP;
    }

}
