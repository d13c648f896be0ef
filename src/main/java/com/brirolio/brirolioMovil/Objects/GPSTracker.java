package com.brirolio.brirolioMovil.Objects;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks for a single location fix and reports it to the listener. Updates are removed after the
 * first fix.
 */
public class GPSTracker implements LocationListener {

    private final Context context;
    private LocationInterface listener;
 
    // flag for GPS status
    private boolean isGPSEnabled = false;
 
    // flag for network status
    private boolean isNetworkEnabled = false;

    // flag for passive status
    private boolean isPassiveEnabled = false;
 
    // flag for whether a location can be obtained
    private boolean canGetLocation = false;
 
    private Location location; // location
    double latitude; // latitude
    double longitude; // longitude
 
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
 
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
 
    // Declaring a Location Manager
    protected LocationManager locationManager;
 
    public GPSTracker(Context context, LocationInterface listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        Helper.printLog(this, "ubicaci\u00f3n obtenida!");
        this.location = location;
        // Removing updates before reporting keeps later fixes from reaching the listener a second
        // time.
        stopGPS();
        sendLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
 
    public void requestLocation(){
        Helper.printLog(this, "obteniendo ubicaci\u00f3n");
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
 
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
 
            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            //getting passive status
            isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

            Helper.printLog(this, isGPSEnabled+" "+isNetworkEnabled+" "+isPassiveEnabled);
 
 
            if (!isGPSEnabled && !isNetworkEnabled) {
                // With neither GPS nor network on, the cached network fix is sent, and it may be
                // null. The passive provider is never asked in this case.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                sendLocation();
                return;
            }
        } catch (Exception e) {
            Helper.printLog(this, "Error "+e.getMessage());
            // Code 2 covers any exception during provider lookup, including a missing location
            // service.
            listener.trackingFailed(2);
            e.printStackTrace();
            return;
        }

        // First get location from Network Provider
        if (isNetworkEnabled) {
            // Network takes priority over GPS and only one provider is registered. The zero time
            // and distance mean the first update arrives as soon as possible.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0, this);

            return;
        }


        // if GPS Enabled get lat/long using GPS Services
        if (isGPSEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0, this);


            return;
        }

        // Reached only when one provider check threw nothing yet neither request above ran, which
        // cannot happen after the early return above.
        if (isPassiveEnabled){
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    0,
                    0, this);
        }
    }

    public void sendLocation(){
        // Location may be null, so listeners must handle a missing fix.
        listener.finishedTracking(location);
    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     * */
    public void stopGPS(){
        if(locationManager != null){
            locationManager.removeUpdates(GPSTracker.this);
        }
    }
}
