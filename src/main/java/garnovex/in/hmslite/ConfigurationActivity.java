package garnovex.in.hmslite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import garnovex.in.hmslite.helper.PrefManager;

/**
 * "Set Clinic id": saves the clinic id and returns to MainActivity, whose resume checks the
 * clinic's status with it.
 */
public class ConfigurationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        final PrefManager mPrefManager = new PrefManager(this);
        final EditText etClinicId = (EditText) findViewById(R.id.etClinicId);

        findViewById(R.id.btnSaveClinicId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrefManager.setCLinicId(etClinicId.getText().toString());
                finish();
            }
        });
    }
}
