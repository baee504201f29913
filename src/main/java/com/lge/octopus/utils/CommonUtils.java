package com.lge.octopus.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

public class CommonUtils {
    private static CommonUtils sInstance = new CommonUtils();

    private Context mContext;
    private LocationManager mLocationMngr;

    public static CommonUtils getInstance() {
        return sInstance;
    }

    public void create(Context context) {
        mContext = context;
        mLocationMngr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isOverM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below M this is always true and mLocationMngr is never touched. From M on, create(Context)
     * must have run, and an enabled GPS or network provider is enough.
     */
    public boolean isLocationServiceOn() {
        return !isOverM()
                || mLocationMngr.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationMngr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
