/*
 * Both dialog buttons write use_bt before calling openMain. openMain starts MainActivity and then
 * finishes this activity, so Back from MainActivity does not bring the question back.
 */
package garnovex.in.hmslite;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import garnovex.in.hmslite.helper.PrefManager;

/**
 * The launcher. On each start it asks whether the display panel is used, stores the answer as
 * use_bt (1 or 0), then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PrefManager mPrefManager = new PrefManager(this);

        // setCancelable(false) stops Back or an outside tap from closing the dialog. MainActivity
        // is therefore only opened from a button, after use_bt has been written.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.pqm_final_file)
                .setMessage(R.string.use_panel_question)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefManager.setUseBt(1);
                        openMain();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefManager.setUseBt(0);
                        openMain();
                    }
                })
                .show();
    }

    private void openMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
