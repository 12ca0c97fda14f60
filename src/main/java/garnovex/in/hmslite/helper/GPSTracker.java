/*
 * Picks one location provider when built: GPS if it is enabled, otherwise network. It registers
 * itself for that provider's updates on the main looper and seeds its position from the provider's
 * last known fix. canGetLocation reports whether that registration went through. The getters read
 * the latest fix, which onLocationChanged replaces on each update until stopUsingGPS unregisters
 * the listener.
 */
package garnovex.in.hmslite.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the device's position from the LocationManager's GPS provider, or else its network
 * provider: the last known location at once, then each update until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates come at most once a minute (1000 ms × 60 = 60000 ms), and only after a move of at
     * least 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private final LocationManager locationManager;
    private Location location;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    private void getLocation() {
        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        // With neither provider enabled, nothing is registered and canGetLocation stays false.
        // That is the case showSettingsAlert is for.
        if (provider == null) {
            return;
        }
        try {
            // Passing the main looper makes onLocationChanged run on the main thread, whatever
            // thread built the tracker. A missing permission throws SecurityException here, which
            // skips the flag below.
            locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            // The last known fix can be null when the provider has none yet, even though
            // canGetLocation becomes true.
            location = locationManager.getLastKnownLocation(provider);
            canGetLocation = true;
        } catch (SecurityException e) {
            Log.d("GPSTracker", "location permission missing : " + e);
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0 while there is no fix, so a true canGetLocation can still come with
        // coordinates 0, 0.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void stopUsingGPS() {
        // Only unregisters the listener; location keeps its last value, so the getters still
        // return it afterwards.
        locationManager.removeUpdates(this);
    }

    /**
     * Asks the user to turn a location provider on; Settings opens the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
