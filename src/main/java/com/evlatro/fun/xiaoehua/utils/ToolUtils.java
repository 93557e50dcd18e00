package com.evlatro.fun.xiaoehua.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ToolUtils {
    private static ToolUtils instance;

    /**
     * No locking is used; the object has no fields, so a second copy made by a race would behave
     * the same.
     */
    public static ToolUtils getInstance() {
        if (instance == null) {
            instance = new ToolUtils();
        }
        return instance;
    }

    /**
     * Two decimals, as the server's amounts are shown: 1200.5 gives "1200.50". Infinity gives
     * "∞", which the mine tab shows as "0.00".
     */
    public static String toDouble2f(Double value) {
        // Locale.US keeps the decimal point a dot whatever the device locale, and a null value
        // makes format throw. DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Stores the last known position as "latitude", "longitude" and "detailAddress", which the
     * login requests send. Called once location permission is granted.
     */
    @SuppressLint("MissingPermission")
    public void getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location location = null;
        // Only enabled providers are asked, and the fix with the latest getTime wins. For example,
        // a GPS fix at time 1000 loses to a network fix at time 2000.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        // When no provider holds a fix, nothing is written and any earlier stored values stay.
        if (location == null) {
            return;
        }
        SharedPreferencesUtils.commitString("latitude", String.valueOf(location.getLatitude()));
        SharedPreferencesUtils.commitString("longitude", String.valueOf(location.getLongitude()));
        try {
            // The coordinates are already committed before this lookup runs, so a geocoder
            // exception only loses the address line. Locale.CHINA asks for the address in Chinese.
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                SharedPreferencesUtils.commitString("detailAddress", addresses.get(0).getAddressLine(0));
            }
        } catch (Exception e) {
            LogUtils.d("address lookup failed: " + e.getMessage());
        }
    }
}
