/*
 * Follows a first launch with no saved settings. The splash screen asks a question; answered yes,
 * it saves use_bt 1, starts MainActivity and finishes. MainActivity then sends the user to
 * SettingsActivity until the server address, device id and max token are saved, and to
 * ConfigurationActivity once they are saved but no clinic id is.
 */
package garnovex.in.hmslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import garnovex.in.hmslite.helper.PrefManager;

/**
 * The start, as a user starts the app from the launcher. Also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForPanelThenFirstRunGoesToSettingsThenConfiguration() {
        // The launcher's action and category, as the home screen sends them.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PrefManager prefs = new PrefManager(splash);
        assertEquals(1, prefs.getUseBt());
        assertEquals(MainActivity.class.getName(), StandIn.startedClass(splash));
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SettingsActivity.class.getName(), StandIn.startedClass(main));

        // With these three saved but no clinic id, the next MainActivity is expected to start
        // ConfigurationActivity.
        prefs.setServerIP("127.0.0.1:1");
        prefs.setDeviceID("7");
        prefs.setMaxToken("50");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ConfigurationActivity.class.getName(), StandIn.startedClass(main));
    }
}
