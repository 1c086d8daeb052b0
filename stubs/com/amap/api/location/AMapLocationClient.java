// Stand-in for the AMap location SDK's AMapLocationClient (a device): hands on to Android's
// LocationManager for the fix and Geocoder for the address. Java, so callers may read
// getLastKnownLocation() as a property too.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private Location fix;
    private final LocationListener listener = location -> fix = location;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> providers() {
        List<String> enabled = new ArrayList<>();
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(p) && manager.isProviderEnabled(p)) enabled.add(p);
        }
        return enabled;
    }

    /**
     * Fixes only land in the private field that getLastKnownLocation reads. In this stub they
     * reach no listener, unlike the AMap client, whose startLocation delivers each fix to the
     * listener set with setLocationListener.
     */
    public void startLocation() {
        if (!permitted()) return;
        try {
            for (String p : providers()) manager.requestLocationUpdates(p, 2000L, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException ignored) {
        }
    }

    public void stopLocation() {
        manager.removeUpdates(listener);
    }

    /** The newest fix with its address, an error location (code 12), or null when no fix is known yet. */
    public AMapLocation getLastKnownLocation() {
        List<String> providers = providers();
        if (!permitted() || providers.isEmpty()) {
            AMapLocation error = new AMapLocation(new Location(LocationManager.GPS_PROVIDER));
            error.setErrorCode(12);
            error.setErrorInfo(providers.isEmpty() ? "no location provider enabled" : "location permission missing");
            error.setLocationDetail(error.getErrorInfo());
            return error;
        }
        Location known = fix;
        // Before the first update arrives, the providers' own last fixes stand in.
        if (known == null) {
            try {
                for (String p : providers) {
                    Location l = manager.getLastKnownLocation(p);
                    if (l != null && (known == null || l.getTime() > known.getTime())) known = l;
                }
            } catch (SecurityException ignored) {
            }
        }
        if (known == null) return null;
        AMapLocation result = new AMapLocation(known);
        try {
            List<Address> found = new Geocoder(context).getFromLocation(known.getLatitude(), known.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                result.setCountry(a.getCountryName() != null ? a.getCountryName() : "");
                result.setAddress(a.getAddressLine(0) != null ? a.getAddressLine(0) : "");
            }
        } catch (IOException e) {
            result.setErrorCode(4);
            result.setErrorInfo("network error: " + e.getMessage());
            result.setLocationDetail(result.getErrorInfo());
        }
        return result;
    }
}
