/*
 * Runs as a service that cannot be bound, takes network and GPS location updates, and keeps the
 * preferred fix in a static field read through getLocation. onCreate seeds that field from the
 * last known location of the best enabled fine-accuracy provider; each later update replaces it
 * only when isBetterLocation prefers the new fix. The field outlives the service and is null until
 * a fix is known.
 */
package bramero.com.br.ncorepassageiro.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class LocationUser extends Service implements LocationListener {

    private LocationManager locationManager;
    public static Location betterLocation;
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks each provider for updates no closer than 10000 ms and 20 m apart; both report back
        // to this service.
        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 10000, 20, this);
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 10000, 20, this);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            // Set directly without isBetterLocation, and null when the provider has no stored fix.
            betterLocation = locationManager.getLastKnownLocation(provider);
        }
    }
    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        locationManager = null;
        super.onDestroy();
    }
    public static Location getLocation(){ return betterLocation; }
    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocation(location, betterLocation)) {
            betterLocation = location;
        }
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

    /**
     * Fixes more than two minutes newer always win and more than two minutes older always lose;
     * otherwise accuracy, in metres where smaller is better, decides. Example: current 40 m, new
     * 15 m gives delta -25, so true; new 250 m, 30 s newer, same provider gives delta 210, above
     * 200 and less accurate, so false.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer              = timeDelta > 0;
        if (isSignificantlyNewer)   { return true;      }
        else
        if (isSignificantlyOlder)   { return false;     }
        // The cast truncates toward zero, so differences under one metre count as equal accuracy.
        int accuracyDelta               = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate          = accuracyDelta > 0;
        boolean isMoreAccurate          = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider      = isSameProvider( location.getProvider(), currentBestLocation.getProvider());
        return isMoreAccurate || (isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
    }
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) { return provider2 == null; }
        return provider1.equals(provider2);
    }
}
