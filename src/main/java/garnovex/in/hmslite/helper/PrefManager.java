/*
 * Stores the app's settings, counters and device details as key/value pairs in one private
 * SharedPreferences file, so they survive restarts. Each instance opens that file in its
 * constructor and keeps a single Editor. Every setter puts one key and commits at once, so the
 * value is on disk before the setter returns. Most settings come in an unsuffixed slot and slots
 * 1, 2 and 3, each under its own key, and callers choose a slot by calling the matching method.
 * Getters fall back to fixed defaults when a key is absent, and two reset methods either wipe the
 * whole file or reset a chosen set of keys.
 */
package garnovex.in.hmslite.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefManager {

    // Shared preferences file name
    public static final String PREF_NAME = "GARNOVEX_HMS_Lite";

    /**
     * Key strings are the identity of stored data: getters look values up by the exact string.
     * Changing a string here makes values already saved under the old string unreachable.
     */
    private static final String KEY_INACTIVTY = "user_inactivity";
    private static final String KEY_WIFI_STATUS = "wifi_status";
    /**
     * Public so other code can refer to the key directly. The value is always written as an int,
     * so reading it with a getter of another type would throw ClassCastException.
     */
    public static final String KEY_USE_BT_ = "use_bt";
    /**
     * Both path keys are public and default to the empty string rather than null when unset.
     */
    public static final String KEY_AADHAR_PATH = "aadhar_path";
    public static final String KEY_BPL_PATH = "bpl_path";

    private static final String KEY_CLINIC_NAME = "clinic_name";
    private static final String KEY_CLINIC_ADDRESS = "clinic_address";
    private static final String KEY_ISSUER_NAME = "clinic_issuer_name";
    /**
     * Key suffixes and method suffixes are offset for issuer numbers: setIssuerNumber1 uses this
     * unsuffixed key, setIssuerNumber2 uses "issuer_number2" and setIssuerNumber3 uses
     * "issuer_number3". No method reads or writes an "issuer_number1" key.
     */
    private static final String KEY_ISSUER_NUMBER = "issuer_number";
    private static final String KEY_DR_PH_NO = "clinic_dr_ph_no";
    private static final String KEY_DR_NAME = "clinic_dr_name";
    /**
     * Token count and token number are kept as strings, so callers convert them. The getters
     * return null until a value has been set.
     */
    private static final String KEY_SET_TOKEN_COUNT = "token_count";
    private static final String KEY_TOKEN_NO = "token_no";
    private static final String KEY_MAC_ADDRESS = "mac_address";
    private static final String KEY_CLINIC_ID = "clinic_id";
    private static final String KEY_NEW_PASSWORD = "new_password";
    /**
     * Slots 1 to 3 repeat the unsuffixed clinic fields under separate keys. Writing one slot never
     * touches the others, and clearAllData resets only some unsuffixed keys.
     */
    private static final String KEY_CLINIC_NAME1 = "clinic_name1";
    private static final String KEY_CLINIC_ADDRESS1 = "clinic_address1";
    private static final String KEY_ISSUER_NAME1 = "clinic_issuer_name1";
    private static final String KEY_ISSUER_NUMBER2 = "issuer_number2";
    private static final String KEY_DR_PH_NO1 = "clinic_dr_ph_no1";
    private static final String KEY_DR_NAME1 = "clinic_dr_name1";
    private static final String KEY_SET_TOKEN_COUNT1 = "token_count1";
    private static final String KEY_TOKEN_NO1 = "token_no1";
    private static final String KEY_CLINIC_ID1 = "clinic_id1";
    private static final String KEY_CLINIC_NAME2 = "clinic_name2";
    private static final String KEY_CLINIC_ADDRESS2 = "clinic_address2";
    private static final String KEY_ISSUER_NAME2 = "clinic_issuer_name2";
    private static final String KEY_ISSUER_NUMBER3 = "issuer_number3";
    private static final String KEY_DR_PH_NO2 = "clinic_dr_ph_no2";
    private static final String KEY_DR_NAME2 = "clinic_dr_name2";
    private static final String KEY_SET_TOKEN_COUNT2 = "token_count2";
    private static final String KEY_TOKEN_NO2 = "token_no2";
    private static final String KEY_CLINIC_ID2 = "clinic_id2";
    private static final String KEY_CLINIC_NAME3 = "clinic_name3";
    private static final String KEY_CLINIC_ADDRESS3 = "clinic_address3";
    private static final String KEY_ISSUER_NAME3 = "clinic_issuer_name3";
    private static final String KEY_DR_PH_NO3 = "clinic_dr_ph_no3";
    private static final String KEY_DR_NAME3 = "clinic_dr_name3";
    private static final String KEY_SET_TOKEN_COUNT3 = "token_count3";
    private static final String KEY_TOKEN_NO3 = "token_no3";
    private static final String KEY_CLINIC_ID3 = "clinic_id3";
    /**
     * The initial-character getters default to "P", so they never return null: putting null
     * removes the key and the default is returned instead.
     */
    private static final String KEY_INITIAL_CHAR1 = "initial_char1";
    private static final String KEY_INITIAL_CHAR2 = "initial_char2";
    private static final String KEY_INITIAL_CHAR3 = "initial_char3";

    /**
     * These keys are public, static and not final. Reassigning one from anywhere changes which
     * stored entry the VVIP issue methods read and write, for every instance.
     */
    public static String KEY_VIP_ISSUE1 = "key_vip_token_issue1";
    public static String KEY_VIP_ISSUE2 = "key_vip_token_issue2";
    public static String KEY_VIP_ISSUE3 = "key_vip_token_issue3";

    /**
     * Static and not persisted, so it is shared by all instances in the process and starts at 0
     * again whenever the process starts.
     */
    public static int setTextCheck = 0;

    /**
     * Public, static and not final, like the VIP issue keys. getCheck and setCheck follow whatever
     * value it holds when they run.
     */
    public static String KEY_CHECK = "check";
    /**
     * Instance fields rather than constants, but each instance starts with the same strings, so
     * all instances address the same entries. The shift getters default to "no shift".
     */
    private String KEY_SHIFT1 = "key_shift1";
    private String KEY_SHIFT2 = "key_shift2";
    private String KEY_SHIFT3 = "key_shift3";

    /**
     * Stored as an int that defaults to 0.
     */
    private String KEY_FUN_CALL_NEXT = "key_fun_call_next";

    /**
     * Context.MODE_PRIVATE limits the file to this app.
     */
    public static int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Opened once per instance. Android keeps one SharedPreferences object per file name within a
     * process, so values committed by one instance are visible to the others.
     */
    SharedPreferences pref;
    /**
     * Created once and reused by every setter and reset method. Any change put on it is applied by
     * the next commit, whichever method calls it.
     */
    SharedPreferences.Editor editor;
    /**
     * Held only so the constructor can open the preferences file.
     */
    Context _context;

    /**
     * Static and not persisted, like setTextCheck. It is separate from the stored "bt_var" and
     * KEY_USE_BT_ values.
     */
    public static int btCheck = 0;

    /**
     * Bluetooth name, address and device id all default to null. The device string defaults to the
     * empty string instead.
     */
    private String KEY_BLUETOOTH_ADDRESS = "key_bluetooth_address";
    private String KEY_BLUETOOH_NAME = "key_bluetooth_name";
    private String KEY_BLUETOOTH_DEVICE = "key_bluetooth_device";
    private String KEY_DEVICE_ID = "key_device_id";
    /**
     * Counter keys for issue, display and complete come in four slots each and are stored as ints
     * that default to 0. clearAllData and clearAllData1 reset only the three unsuffixed ones.
     */
    private String KEY_ISSUE_VARIABLE = "key_issue_variable";
    private String KEY_ISSUE_VARIABLE1 = "key_issue_variable1";
    private String KEY_ISSUE_VARIABLE2 = "key_issue_variable2";
    private String KEY_ISSUE_VARIABLE3 = "key_issue_variable3";
    private String KEY_DISPLAY_VARIABLE = "key_display_variable";
    private String KEY_DISPLAY_VARIABLE1 = "key_display_variable1";
    private String KEY_DISPLAY_VARIABLE2 = "key_display_variable2";
    private String KEY_DISPLAY_VARIABLE3 = "key_display_variable3";
    private String KEY_COMPLETE_VARIABLE = "key_complete_variable";
    private String KEY_COMPLETE_VARIABLE1 = "key_complete_variable1";
    private String KEY_COMPLETE_VARIABLE2 = "key_complete_variable2";
    private String KEY_COMPLETE_VARIABLE3 = "key_complete_variable3";
    /**
     * Maximum token values are kept as strings. clearAllData removes only the unsuffixed one.
     */
    private String KEY_MAX_TOKEN = "key_max_token";
    private String KEY_MAX_TOKEN1 = "key_max_token1";
    private String KEY_MAX_TOKEN2 = "key_max_token2";
    private String KEY_MAX_TOKEN3 = "key_max_token3";
    /**
     * Each VVIP list is one string per slot; any structure inside it is up to the callers.
     */
    private String KEY_VVIP_LIST = "key_vvip_list";
    private String KEY_VVIP_LIST1 = "key_vvip_list1";
    private String KEY_VVIP_LIST2 = "key_vvip_list2";
    private String KEY_VVIP_LIST3 = "key_vvip_list3";
    /**
     * VIP token getters default to "0" rather than null, so unlike most string getters here they
     * never return null.
     */
    private String KEY_VIP_TOKEN = "key_vip_token";
    private String KEY_VIP_TOKEN1 = "key_vip_token1";
    private String KEY_VIP_TOKEN2 = "key_vip_token2";
    private String KEY_VIP_TOKEN3 = "key_vip_token3";
    /**
     * Public key used by getEnValue and setEnValue. It is stored as an int.
     */
    public static String KEY_ENQ_VALUE = "enq_value";
    /**
     * Unsuffixed VVIP issue key, public and not final like its numbered siblings.
     */
    public static String KEY_VIP_ISSUE = "key_vip_token_issue";
    /**
     * Location passwords are stored and returned exactly as given. They default to null.
     */
    private String KEY_LOC_PASSWORD = "key_location_password";
    private String KEY_LOC_PASSWORD1 = "key_location_password1";
    private String KEY_LOC_PASSWORD2 = "key_location_password2";
    private String KEY_LOC_PASSWORD3 = "key_location_password3";

    /**
     * edit() is called here without a commit, which the lint check flags. The suppression is there
     * because every setter commits the shared editor itself.
     */
    @SuppressLint("CommitPrefEdits")
    public PrefManager(Context context) {
        this._context = context;
        // The same file name and mode are used for every instance, so all instances read and write
        // one store.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor per instance. Puts made through it stay pending until one of this instance's
        // methods commits.
        editor = pref.edit();
    }


    /**
     * Returns false when the key was never written.
     */
    public Boolean getUserInactivity() {
        return pref.getBoolean(KEY_INACTIVTY, false);
    }

    /**
     * The parameter is a boxed Boolean. Passing null throws NullPointerException when it is
     * unboxed for putBoolean.
     */
    public void setUserInactivity(Boolean inactivity) {
        editor.putBoolean(KEY_INACTIVTY, inactivity);
        // commit writes synchronously on the calling thread, and its boolean result is not passed
        // on to the caller.
        editor.commit();
    }

    public String getPreWifiState() {
        // Returns null until a state has been stored.
        return pref.getString(KEY_WIFI_STATUS, null);
    }

    public void setPreWifiState(String wifi_status) {
        editor.putString(KEY_WIFI_STATUS, wifi_status);
        editor.commit();
    }

    /**
     * The MAC address is stored as plain text and defaults to null.
     */
    public String getMacAddress() {
        return pref.getString(KEY_MAC_ADDRESS, null);
    }

    public void setMacAddress(String mac_address) {
        editor.putString(KEY_MAC_ADDRESS, mac_address);
        editor.commit();
    }

    /**
     * Reads the unsuffixed issuer key, not one ending in "1". See the key field for the full
     * mapping.
     */
    public String getIssuerNumber1() {
        return pref.getString(KEY_ISSUER_NUMBER, null);
    }

    public void setIssuerNumber1(String issuer_number) {
        editor.putString(KEY_ISSUER_NUMBER, issuer_number);
        editor.commit();
    }

    /**
     * Slot 2 reads "issuer_number2"; slot 3 below reads "issuer_number3".
     */
    public String getIssuerNumber2() {
        return pref.getString(KEY_ISSUER_NUMBER2, null);
    }

    public void setIssuerNumber2(String issuer_number) {
        editor.putString(KEY_ISSUER_NUMBER2, issuer_number);
        editor.commit();
    }

    public String getIssuerNumber3() {
        return pref.getString(KEY_ISSUER_NUMBER3, null);
    }

    public void setIssuerNumber3(String issuer_number) {
        editor.putString(KEY_ISSUER_NUMBER3, issuer_number);
        editor.commit();
    }

    /**
     * The setter for this value is spelled setCLinicId. It is one of the keys clearAllData
     * removes.
     */
    public String getClinicId() {
        return pref.getString(KEY_CLINIC_ID, null);
    }

    public void setCLinicId(String clinic_id) {
        editor.putString(KEY_CLINIC_ID, clinic_id);
        editor.commit();
    }

    /**
     * Clinic id slots 1 to 3 are not touched by either clearAllData method, but
     * clearForDeactivation removes them.
     */
    public String getClinicId1() {
        return pref.getString(KEY_CLINIC_ID1, null);
    }

    public void setCLinicId1(String clinic_id) {
        editor.putString(KEY_CLINIC_ID1, clinic_id);
        editor.commit();
    }

    public String getClinicId2() {
        return pref.getString(KEY_CLINIC_ID2, null);
    }

    public void setCLinicId2(String clinic_id) {
        editor.putString(KEY_CLINIC_ID2, clinic_id);
        editor.commit();
    }

    public String getClinicId3() {
        return pref.getString(KEY_CLINIC_ID3, null);
    }

    public void setCLinicId3(String clinic_id) {
        editor.putString(KEY_CLINIC_ID3, clinic_id);
        editor.commit();
    }

    /**
     * clear() drops every key in this file, including all numbered slots, the server IP and the
     * Bluetooth details. Android applies the clear before any other changes pending on the same
     * editor, so a put left pending on the editor survives this commit.
     */
    public void clearForDeactivation() {
        editor.clear();
        editor.commit();
    }

    /**
     * The key is a string literal written out here, in setServerIP and in clearAllData. All three
     * must stay the same for clearing to reach the stored value.
     */
    public String getServerIP() {
        return pref.getString("server_ip", null);
    }

    public void setServerIP(String serverIP) {
        editor.putString("server_ip", serverIP);
        editor.commit();
    }

    /**
     * The unsuffixed clinic name is kept apart from slots 1 to 3, and clearAllData does not reset
     * it.
     */
    public String getClinicName() {
        return pref.getString(KEY_CLINIC_NAME, null);
    }

    public void setClinicName(String clinic_name) {
        editor.putString(KEY_CLINIC_NAME, clinic_name);
        editor.commit();
    }

    public String getClinicName1() {
        return pref.getString(KEY_CLINIC_NAME1, null);
    }

    public void setClinicName1(String clinic_name) {
        editor.putString(KEY_CLINIC_NAME1, clinic_name);
        editor.commit();
    }

    public String getClinicName2() {
        return pref.getString(KEY_CLINIC_NAME2, null);
    }

    public void setClinicName2(String clinic_name) {
        editor.putString(KEY_CLINIC_NAME2, clinic_name);
        editor.commit();
    }

    public String getClinicName3() {
        return pref.getString(KEY_CLINIC_NAME3, null);
    }

    public void setClinicName3(String clinic_name) {
        editor.putString(KEY_CLINIC_NAME3, clinic_name);
        editor.commit();
    }

    public String getClinicAddress() {
        return pref.getString(KEY_CLINIC_ADDRESS, null);
    }

    public void setClinicAddress(String clinic_address) {
        editor.putString(KEY_CLINIC_ADDRESS, clinic_address);
        editor.commit();
    }

    public String getClinicAddress1() {
        return pref.getString(KEY_CLINIC_ADDRESS1, null);
    }

    public void setClinicAddress1(String clinic_address) {
        editor.putString(KEY_CLINIC_ADDRESS1, clinic_address);
        editor.commit();
    }

    public String getClinicAddress2() {
        return pref.getString(KEY_CLINIC_ADDRESS2, null);
    }

    public void setClinicAddress2(String clinic_address) {
        editor.putString(KEY_CLINIC_ADDRESS2, clinic_address);
        editor.commit();
    }

    public String getClinicAddress3() {
        return pref.getString(KEY_CLINIC_ADDRESS3, null);
    }

    public void setClinicAddress3(String clinic_address) {
        editor.putString(KEY_CLINIC_ADDRESS3, clinic_address);
        editor.commit();
    }

    /**
     * Issuer names use keys "clinic_issuer_name" through "clinic_issuer_name3". Their suffixes do
     * match the method suffixes, unlike issuer numbers.
     */
    public String getIssuerName() {
        return pref.getString(KEY_ISSUER_NAME, null);
    }

    public void setIssuerName(String issuer_name) {
        editor.putString(KEY_ISSUER_NAME, issuer_name);
        editor.commit();
    }

    public String getIssuerName1() {
        return pref.getString(KEY_ISSUER_NAME1, null);
    }

    public void setIssuerName1(String issuer_name) {
        editor.putString(KEY_ISSUER_NAME1, issuer_name);
        editor.commit();
    }

    public String getIssuerName2() {
        return pref.getString(KEY_ISSUER_NAME2, null);
    }

    public void setIssuerName2(String issuer_name) {
        editor.putString(KEY_ISSUER_NAME2, issuer_name);
        editor.commit();
    }

    public String getIssuerName3() {
        return pref.getString(KEY_ISSUER_NAME3, null);
    }

    public void setIssuerName3(String issuer_name) {
        editor.putString(KEY_ISSUER_NAME3, issuer_name);
        editor.commit();
    }

    /**
     * The doctor's phone number is stored as a string, which keeps any leading zero or symbol. It
     * defaults to null.
     */
    public String getDrPhNo() {
        return pref.getString(KEY_DR_PH_NO, null);
    }

    public void setDrPhNo(String dr_ph_no) {
        editor.putString(KEY_DR_PH_NO, dr_ph_no);
        editor.commit();
    }

    public String getDrPhNo1() {
        return pref.getString(KEY_DR_PH_NO1, null);
    }

    public void setDrPhNo1(String dr_ph_no) {
        editor.putString(KEY_DR_PH_NO1, dr_ph_no);
        editor.commit();
    }

    public String getDrPhNo2() {
        return pref.getString(KEY_DR_PH_NO2, null);
    }

    public void setDrPhNo2(String dr_ph_no) {
        editor.putString(KEY_DR_PH_NO2, dr_ph_no);
        editor.commit();
    }

    public String getDrPhNo3() {
        return pref.getString(KEY_DR_PH_NO3, null);
    }

    public void setDrPhNo3(String dr_ph_no) {
        editor.putString(KEY_DR_PH_NO3, dr_ph_no);
        editor.commit();
    }

    /**
     * Doctor names follow the same four-slot pattern with null defaults.
     */
    public String getDrName() {
        return pref.getString(KEY_DR_NAME, null);
    }

    public void setDrName(String dr_name) {
        editor.putString(KEY_DR_NAME, dr_name);
        editor.commit();
    }

    public String getDrName1() {
        return pref.getString(KEY_DR_NAME1, null);
    }

    public void setDrName1(String dr_name) {
        editor.putString(KEY_DR_NAME1, dr_name);
        editor.commit();
    }

    public String getDrName2() {
        return pref.getString(KEY_DR_NAME2, null);
    }

    public void setDrName2(String dr_name) {
        editor.putString(KEY_DR_NAME2, dr_name);
        editor.commit();
    }

    public String getDrName3() {
        return pref.getString(KEY_DR_NAME3, null);
    }

    public void setDrName3(String dr_name) {
        editor.putString(KEY_DR_NAME3, dr_name);
        editor.commit();
    }

    /**
     * The token count is a string. A caller parsing it must handle null when it was never set.
     */
    public String getTokenCount() {
        return pref.getString(KEY_SET_TOKEN_COUNT, null);
    }

    public void setTokenCount(String token_count) {
        editor.putString(KEY_SET_TOKEN_COUNT, token_count);
        editor.commit();
    }

    public String getTokenCount1() {
        return pref.getString(KEY_SET_TOKEN_COUNT1, null);
    }

    public void setTokenCount1(String token_count) {
        editor.putString(KEY_SET_TOKEN_COUNT1, token_count);
        editor.commit();
    }

    public String getTokenCount2() {
        return pref.getString(KEY_SET_TOKEN_COUNT2, null);
    }

    public void setTokenCount2(String token_count) {
        editor.putString(KEY_SET_TOKEN_COUNT2, token_count);
        editor.commit();
    }

    public String getTokenCount3() {
        return pref.getString(KEY_SET_TOKEN_COUNT3, null);
    }

    public void setTokenCount3(String token_count) {
        editor.putString(KEY_SET_TOKEN_COUNT3, token_count);
        editor.commit();
    }

    /**
     * Token numbers are strings per slot and default to null.
     */
    public String getTokenNo() {
        return pref.getString(KEY_TOKEN_NO, null);
    }

    public void setTokenNo(String token_no) {
        editor.putString(KEY_TOKEN_NO, token_no);
        editor.commit();
    }

    public String getTokenNo1() {
        return pref.getString(KEY_TOKEN_NO1, null);
    }

    public void setTokenNo1(String token_no) {
        editor.putString(KEY_TOKEN_NO1, token_no);
        editor.commit();
    }

    public String getTokenNo2() {
        return pref.getString(KEY_TOKEN_NO2, null);
    }

    public void setTokenNo2(String token_no) {
        editor.putString(KEY_TOKEN_NO2, token_no);
        editor.commit();
    }

    public String getTokenNo3() {
        return pref.getString(KEY_TOKEN_NO3, null);
    }

    public void setTokenNo3(String token_no) {
        editor.putString(KEY_TOKEN_NO3, token_no);
        editor.commit();
    }

    /**
     * Stores the device as a string. Setting null removes the key, so the getter then returns the
     * empty string.
     */
    public void setBluetoothDevice(String bluetoothDevice) {
        editor.putString(KEY_BLUETOOTH_DEVICE, bluetoothDevice);
        editor.commit();
    }

    /**
     * Example: after clearAllData, this returns "" while getBluetoothName and getBluetoothAddress
     * return null, because their defaults differ.
     */
    public String getBluetoohDevice() {
        return pref.getString(KEY_BLUETOOTH_DEVICE, "");
    }

    public String getBluetoothName() {
        return pref.getString(KEY_BLUETOOH_NAME, null);
    }

    public void setBluetoothName(String str_BluetoothName) {
        editor.putString(KEY_BLUETOOH_NAME, str_BluetoothName);
        editor.commit();
    }

    public String getBluetoothAddress() {
        return pref.getString(KEY_BLUETOOTH_ADDRESS, null);
    }

    /**
     * Besides storing the address, each call writes one debug log line under the tag "pref".
     */
    public void setBluetoothAddress(String str_BluetoothAddress) {
        editor.putString(KEY_BLUETOOTH_ADDRESS, str_BluetoothAddress);
        Log.d("pref", "CREATE LOGIN ");
        // commit changes
        editor.commit();
    }

    /**
     * Defaults to null. clearAllData removes it.
     */
    public String getDeviceID() {
        return pref.getString(KEY_DEVICE_ID, null);
    }

    public void setDeviceID(String strDeviceID) {
        editor.putString(KEY_DEVICE_ID, strDeviceID);
        editor.commit();
    }

    /**
     * Returns 0 both when unset and after either clear method, so 0 cannot tell a reset value
     * apart from a stored 0.
     */
    public int getIssueVariable() {
        return pref.getInt(KEY_ISSUE_VARIABLE, 0);
    }

    public void setIssueVariable(int value) {
        editor.putInt(KEY_ISSUE_VARIABLE, value);
        editor.commit();
    }

    public int getIssueVariable1() {
        return pref.getInt(KEY_ISSUE_VARIABLE1, 0);
    }

    public void setIssueVariable1(int value) {
        editor.putInt(KEY_ISSUE_VARIABLE1, value);
        editor.commit();
    }

    public int getIssueVariable2() {
        return pref.getInt(KEY_ISSUE_VARIABLE2, 0);
    }

    public void setIssueVariable2(int value) {
        editor.putInt(KEY_ISSUE_VARIABLE2, value);
        editor.commit();
    }

    public int getIssueVariable3() {
        return pref.getInt(KEY_ISSUE_VARIABLE3, 0);
    }

    public void setIssueVariable3(int value) {
        editor.putInt(KEY_ISSUE_VARIABLE3, value);
        editor.commit();
    }

    /**
     * Display counters mirror the issue counters: int, default 0, four slots.
     */
    public int getDisplayVariable() {
        return pref.getInt(KEY_DISPLAY_VARIABLE, 0);
    }

    public void setDisplayVariable(int value) {
        editor.putInt(KEY_DISPLAY_VARIABLE, value);
        editor.commit();
    }

    public int getDisplayVariable1() {
        return pref.getInt(KEY_DISPLAY_VARIABLE1, 0);
    }

    public void setDisplayVariable1(int value) {
        editor.putInt(KEY_DISPLAY_VARIABLE1, value);
        editor.commit();
    }

    public int getDisplayVariable2() {
        return pref.getInt(KEY_DISPLAY_VARIABLE2, 0);
    }

    public void setDisplayVariable2(int value) {
        editor.putInt(KEY_DISPLAY_VARIABLE2, value);
        editor.commit();
    }

    public int getDisplayVariable3() {
        return pref.getInt(KEY_DISPLAY_VARIABLE3, 0);
    }

    public void setDisplayVariable3(int value) {
        editor.putInt(KEY_DISPLAY_VARIABLE3, value);
        editor.commit();
    }

    /**
     * Complete counters follow the same pattern. Only the unsuffixed one is reset by the clear
     * methods.
     */
    public int getCompleteVariable() {
        return pref.getInt(KEY_COMPLETE_VARIABLE, 0);
    }

    public void setCompleteVariable(int value) {
        editor.putInt(KEY_COMPLETE_VARIABLE, value);
        editor.commit();
    }

    public int getCompleteVariable1() {
        return pref.getInt(KEY_COMPLETE_VARIABLE1, 0);
    }

    public void setCompleteVariable1(int value) {
        editor.putInt(KEY_COMPLETE_VARIABLE1, value);
        editor.commit();
    }

    public int getCompleteVariable2() {
        return pref.getInt(KEY_COMPLETE_VARIABLE2, 0);
    }

    public void setCompleteVariable2(int value) {
        editor.putInt(KEY_COMPLETE_VARIABLE2, value);
        editor.commit();
    }

    public int getCompleteVariable3() {
        return pref.getInt(KEY_COMPLETE_VARIABLE3, 0);
    }

    public void setCompleteVariable3(int value) {
        editor.putInt(KEY_COMPLETE_VARIABLE3, value);
        editor.commit();
    }

    /**
     * Resets one group of unsuffixed keys in a single commit. Numbered slots, clinic names and
     * addresses, tokens and passwords are left as they are.
     */
    public void clearAllData() {
        editor.putInt(KEY_COMPLETE_VARIABLE, 0);
        editor.putInt(KEY_ISSUE_VARIABLE, 0);
        editor.putInt(KEY_DISPLAY_VARIABLE, 0);
        // Putting a null string is the same as removing the key, so afterwards each getter returns
        // its default: null for most, "" for the Bluetooth device.
        editor.putString(KEY_DEVICE_ID, null);
        editor.putString(KEY_BLUETOOH_NAME, null);
        editor.putString(KEY_BLUETOOTH_ADDRESS, null);
        editor.putString(KEY_BLUETOOTH_DEVICE, null);
        editor.putString("server_ip", null);
        editor.putString(KEY_MAX_TOKEN, null);
        editor.putString(KEY_CLINIC_ID, null);
        editor.commit();
    }

    /**
     * Removes only the three unsuffixed counters. Their getters then return 0, which matches what
     * clearAllData leaves for them.
     */
    public void clearAllData1() {
        editor.remove(KEY_COMPLETE_VARIABLE);
        editor.remove(KEY_ISSUE_VARIABLE);
        editor.remove(KEY_DISPLAY_VARIABLE);
        editor.commit();
    }

    /**
     * "bt_var" is a literal key that appears only in this getter and the setter below. It is
     * separate from KEY_USE_BT_ and from the static btCheck field.
     */
    public int getBTVar() {
        return pref.getInt("bt_var", 0);
    }

    public void setBTVar(int value) {
        editor.putInt("bt_var", value);
        editor.commit();
    }

    /**
     * Returns 0 until set.
     */
    public int getUseBt() {
        return pref.getInt(KEY_USE_BT_, 0);
    }

    public void setUseBt(int useBt) {
        editor.putInt(KEY_USE_BT_, useBt);
        editor.commit();
    }

    /**
     * Returns null until set and again after clearAllData. Slots 1 to 3 keep their values through
     * that reset.
     */
    public String getMaxToken() {
        return pref.getString(KEY_MAX_TOKEN, null);
    }

    public void setMaxToken(String maxToken) {
        editor.putString(KEY_MAX_TOKEN, maxToken);
        editor.commit();
    }

    public String getMaxToken1() {
        return pref.getString(KEY_MAX_TOKEN1, null);
    }

    public void setMaxToken1(String maxToken) {
        editor.putString(KEY_MAX_TOKEN1, maxToken);
        editor.commit();
    }

    public String getMaxToken2() {
        return pref.getString(KEY_MAX_TOKEN2, null);
    }

    public void setMaxToken2(String maxToken) {
        editor.putString(KEY_MAX_TOKEN2, maxToken);
        editor.commit();
    }

    public String getMaxToken3() {
        return pref.getString(KEY_MAX_TOKEN3, null);
    }

    public void setMaxToken3(String maxToken) {
        editor.putString(KEY_MAX_TOKEN3, maxToken);
        editor.commit();
    }

    /**
     * Returns null when no list has been stored for the slot.
     */
    public String getVVIPList() {
        return pref.getString(KEY_VVIP_LIST, null);
    }

    public void setVVIPList(String vvipList) {
        editor.putString(KEY_VVIP_LIST, vvipList);
        editor.commit();
    }

    public String getVVIPList1() {
        return pref.getString(KEY_VVIP_LIST1, null);
    }

    public void setVVIPList1(String vvipList) {
        editor.putString(KEY_VVIP_LIST1, vvipList);
        editor.commit();
    }

    public String getVVIPList2() {
        return pref.getString(KEY_VVIP_LIST2, null);
    }

    public void setVVIPList2(String vvipList) {
        editor.putString(KEY_VVIP_LIST2, vvipList);
        editor.commit();
    }

    public String getVVIPList3() {
        return pref.getString(KEY_VVIP_LIST3, null);
    }

    public void setVVIPList3(String vvipList) {
        editor.putString(KEY_VVIP_LIST3, vvipList);
        editor.commit();
    }

    /**
     * Example: with nothing stored this returns "0", and after setVIPToken(null) it again returns
     * "0", because the key is removed.
     */
    public String getVIPToken() {
        return pref.getString(KEY_VIP_TOKEN, "0");
    }

    public void setVIPToken(String vipToken) {
        editor.putString(KEY_VIP_TOKEN, vipToken);
        editor.commit();
    }

    public String getVIPToken1() {
        return pref.getString(KEY_VIP_TOKEN1, "0");
    }

    public void setVIPToken1(String vipToken) {
        editor.putString(KEY_VIP_TOKEN1, vipToken);
        editor.commit();
    }

    public String getVIPToken2() {
        return pref.getString(KEY_VIP_TOKEN2, "0");
    }

    public void setVIPToken2(String vipToken) {
        editor.putString(KEY_VIP_TOKEN2, vipToken);
        editor.commit();
    }

    public String getVIPToken3() {
        return pref.getString(KEY_VIP_TOKEN3, "0");
    }

    public void setVIPToken3(String vipToken) {
        editor.putString(KEY_VIP_TOKEN3, vipToken);
        editor.commit();
    }

    /**
     * Reads the public KEY_ENQ_VALUE entry as an int, 0 when unset.
     */
    public int getEnValue() {
        return pref.getInt(KEY_ENQ_VALUE, 0);
    }

    public void setEnValue(int value) {
        editor.putInt(KEY_ENQ_VALUE, value);
        editor.commit();
    }

    /**
     * The unsuffixed slot uses KEY_VIP_ISSUE; slots 1 to 3 use the public KEY_VIP_ISSUE1 to
     * KEY_VIP_ISSUE3.
     */
    public String getVVIPIssueList() {
        return pref.getString(KEY_VIP_ISSUE, null);
    }

    public void setVVIPIssueList(String vvipIssueList) {
        editor.putString(KEY_VIP_ISSUE, vvipIssueList);
        editor.commit();
    }

    public String getVVIPIssueList1() {
        return pref.getString(KEY_VIP_ISSUE1, null);
    }

    public void setVVIPIssueList1(String vvipIssueList) {
        editor.putString(KEY_VIP_ISSUE1, vvipIssueList);
        editor.commit();
    }

    public String getVVIPIssueList2() {
        return pref.getString(KEY_VIP_ISSUE2, null);
    }

    public void setVVIPIssueList2(String vvipIssueList) {
        editor.putString(KEY_VIP_ISSUE2, vvipIssueList);
        editor.commit();
    }

    public String getVVIPIssueList3() {
        return pref.getString(KEY_VIP_ISSUE3, null);
    }

    public void setVVIPIssueList3(String vvipIssueList) {
        editor.putString(KEY_VIP_ISSUE3, vvipIssueList);
        editor.commit();
    }

    /**
     * Returns null when no password is stored for the slot.
     */
    public String getLocationPassword() {
        return pref.getString(KEY_LOC_PASSWORD, null);
    }

    public void setLocationPassword(String location_password) {
        editor.putString(KEY_LOC_PASSWORD, location_password);
        editor.commit();
    }

    public String getLocationPassword1() {
        return pref.getString(KEY_LOC_PASSWORD1, null);
    }

    public void setLocationPassword1(String location_password) {
        editor.putString(KEY_LOC_PASSWORD1, location_password);
        editor.commit();
    }

    public String getLocationPassword2() {
        return pref.getString(KEY_LOC_PASSWORD2, null);
    }

    public void setLocationPassword2(String location_password) {
        editor.putString(KEY_LOC_PASSWORD2, location_password);
        editor.commit();
    }

    public String getLocationPassword3() {
        return pref.getString(KEY_LOC_PASSWORD3, null);
    }

    public void setLocationPassword3(String location_password) {
        editor.putString(KEY_LOC_PASSWORD3, location_password);
        editor.commit();
    }

    /**
     * The key is read from the mutable static KEY_CHECK on each call.
     */
    public int getCheck() {
        return pref.getInt(KEY_CHECK, 0);
    }

    public void setCheck(int check) {
        editor.putInt(KEY_CHECK, check);
        editor.commit();
    }

    /**
     * Stored as an int that defaults to 0.
     */
    public int getFunCallNext() {
        return pref.getInt(KEY_FUN_CALL_NEXT, 0);
    }

    public void setFunCallNext(int funCallNext) {
        editor.putInt(KEY_FUN_CALL_NEXT, funCallNext);
        editor.commit();
    }

    /**
     * Returns "no shift" when unset or after a null was stored, so callers always get a non-null
     * string.
     */
    public String getShift1() {
        return pref.getString(KEY_SHIFT1, "no shift");
    }

    public void setShift1(String shift1) {
        editor.putString(KEY_SHIFT1, shift1);
        editor.commit();
    }
    public String getShift2() {
        return pref.getString(KEY_SHIFT2, "no shift");
    }

    public void setShift2(String shift2) {
        editor.putString(KEY_SHIFT2, shift2);
        editor.commit();
    }
    public String getShift3() {
        return pref.getString(KEY_SHIFT3, "no shift");
    }

    public void setShift3(String shift3) {
        editor.putString(KEY_SHIFT3, shift3);
        editor.commit();
    }

    /**
     * Returns "" instead of null when no path has been stored.
     */
    public String getAadharPath() {
        return pref.getString(KEY_AADHAR_PATH, "");
    }

    public void setAadharPath(String aadharPath) {
        editor.putString(KEY_AADHAR_PATH, aadharPath);
        editor.commit();
    }

    /**
     * Same empty-string default as the Aadhar path.
     */
    public String getBPLPath() {
        return pref.getString(KEY_BPL_PATH, "");
    }

    public void setBPLPath(String bplPath) {
        editor.putString(KEY_BPL_PATH, bplPath);
        editor.commit();
    }

    /**
     * Example: before any setInitialChar1 call, this returns "P". After setInitialChar1("Q"), it
     * returns "Q".
     */
    public String getInitialChar1() {
        return pref.getString(KEY_INITIAL_CHAR1, "P");
    }

    public void setInitialChar1(String initialChar) {
        editor.putString(KEY_INITIAL_CHAR1, initialChar);
        editor.commit();
    }

    public String getInitialChar2() {
        return pref.getString(KEY_INITIAL_CHAR2, "P");
    }

    public void setInitialChar2(String initialChar) {
        editor.putString(KEY_INITIAL_CHAR2, initialChar);
        editor.commit();
    }

    public String getInitialChar3() {
        return pref.getString(KEY_INITIAL_CHAR3, "P");
    }

    public void setInitialChar3(String initialChar) {
        editor.putString(KEY_INITIAL_CHAR3, initialChar);
        editor.commit();
    }
}
