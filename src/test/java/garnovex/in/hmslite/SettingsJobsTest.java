/*
 * Exercises the settings screen's buttons: saving the device id and the maximum token, sending the
 * clinic's GPS fix after a password prompt, deactivating the clinic after another password prompt,
 * and opening the display panel's settings. Before each test StandInTest has started the server,
 * saved the address, device id, max token and clinic id, and put the server's record of that
 * clinic in clinic. Server-side results are therefore read straight from that record's fields.
 */
package garnovex.in.hmslite;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static garnovex.in.hmslite.StandIn.answer;
import static garnovex.in.hmslite.StandIn.waitFor;
import static garnovex.in.hmslite.StandIn.startedClass;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;


/**
 * The settings screen's jobs against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends StandInTest {

    /**
     * Builds a fresh settings screen through create, start and resume each time it is called. The
     * location test opens a new screen after changing the providers so that its started-activity
     * check reads only that screen's intents.
     */
    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void deviceIdAndMaxTokenAreSaved() {
        SettingsActivity settings = openSettings();
        ((EditText) settings.findViewById(R.id.etDeviceId)).setText("12");
        settings.findViewById(R.id.btnSaveDeviceID).performClick();
        assertEquals("Device id : 12 saved.", ShadowToast.getTextOfLatestToast());

        ((EditText) settings.findViewById(R.id.etMaxToken)).setText("80");
        settings.findViewById(R.id.btnSaveMaxToken).performClick();
        assertEquals("80", standIn.prefs.getMaxToken());
        assertEquals("Maximum token 80 set", ShadowToast.getTextOfLatestToast());
        // Saving the max token is also expected to start MainActivity.
        assertEquals(MainActivity.class.getName(), startedClass(settings));
    }

    @Test
    public void clinicLocationIsSentWithItsPasswordAndAFix() {
        // Opening the main screen first lets the status check save the clinic's location password,
        // and the prompt's 4321 below has to match it.
        standIn.openMain();
        Context app = RuntimeEnvironment.getApplication();
        // Grants fine location and enables GPS with a last-known fix on Robolectric's location
        // shadows, so the app can read coordinates without a real provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.btnGetLocation).performClick();
        // 0000 is not the clinic's location password, so only the error toast is expected.
        answer(BUTTON_POSITIVE, R.id.etPasswordPrompt, "0000");
        assertEquals("Enter correct password", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.btnGetLocation).performClick();
        answer(BUTTON_POSITIVE, R.id.etPasswordPrompt, "4321");
        // The upload's success toast comes later, so the test polls for it. After that the server
        // record must hold the fix's coordinates as the strings the app sent.
        waitFor(() -> "Location updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12.97", clinic.latitude);
        assertEquals("77.59", clinic.longitude);

        // With both providers off, the correct password should lead to a further dialog, and its
        // positive button should open the system location settings.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        settings = openSettings();
        settings.findViewById(R.id.btnGetLocation).performClick();
        answer(BUTTON_POSITIVE, R.id.etPasswordPrompt, "4321");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void deactivationUnregistersTheClinicAndClearsItsId() {
        // A non-zero issue counter makes the reset to 0 on deactivation visible.
        standIn.prefs.setIssueVariable(5);
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.btnDeactivate).performClick();
        // 1111 is refused, and the server record is still active, so no uninstall request changed
        // the clinic.
        answer(BUTTON_POSITIVE, R.id.etPasswordPrompt, "1111");
        assertEquals("Enter correct password", ShadowToast.getTextOfLatestToast());
        assertEquals("active", clinic.status);

        settings.findViewById(R.id.btnDeactivate).performClick();
        // The test expects 1234 to be accepted for deactivation.
        answer(BUTTON_POSITIVE, R.id.etPasswordPrompt, "1234");
        waitFor(() -> standIn.prefs.getClinicId() == null);
        // The server marks the clinic unregistered, and the app clears both its clinic id and its
        // issue counter.
        assertEquals("unregistered", clinic.status);
        assertEquals(0, standIn.prefs.getIssueVariable());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Building MainActivity from the exact intent that the settings screen started shows the
        // next step: with no clinic id it goes on to ConfigurationActivity.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(ConfigurationActivity.class.getName(), startedClass(next));
    }

    @Test
    public void panelSettingsOpenOnlyWhenThePanelIsUsed() {
        SettingsActivity settings = openSettings();
        // Before use_bt is set to 1 the button only shows a restart toast; after it is set, the
        // same button opens BTSettingsActivity.
        settings.findViewById(R.id.btnBTDisplaySettings).performClick();
        assertEquals("You need to restart the application in order to connect to display terminal.", ShadowToast.getTextOfLatestToast());

        standIn.prefs.setUseBt(1);
        settings.findViewById(R.id.btnBTDisplaySettings).performClick();
        assertEquals(BTSettingsActivity.class.getName(), startedClass(settings));
    }
}
