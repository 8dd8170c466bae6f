/*
 * Takes one location sample in the background and saves it. requestLocation fetches the
 * LocationManager and starts a LocationThread. That thread's first message registers
 * locationListener with the provider from selectProvider and with the network provider, but only
 * when both GPS and network are enabled. Updates arrive on that thread's looper; on the third fix
 * the listener saves the newest fix with non-zero coordinates, removes its updates and quits the
 * thread.
 */
package app.push.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import apms.ApmsLog;
import apms.ApmsSettings;
import apms.DateUtils;
import model.LatLng;
import model.LocationInfo;

/**
 * 위치 정보 수신을 위한 클래스.
 *
 */
public class LocationHelper {

    public LocationManager locationManager = null;
    public Context context;

    public LocationHelper(final Context context) {
        this.context = context;
    }

    /**
     * Needs locationManager to be set first. It returns null unless GPS is enabled and a location
     * permission is granted. The coarse permission is checked first, so granting both permissions
     * yields coarse-accuracy criteria.
     */
    public final String selectProvider() {
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        int gpsPermissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        int locPermissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");

        String provider = null;
        if (isGpsEnabled && locPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            Criteria criteria = buildCriteria(Criteria.ACCURACY_COARSE);
            provider = locationManager.getBestProvider(criteria, true);
        } else if (isGpsEnabled && gpsPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            Criteria criteria = buildCriteria(Criteria.ACCURACY_FINE);
            provider = locationManager.getBestProvider(criteria, true);
        }
        return provider;
    }

    /**
     * Only the accuracy varies between calls; power, altitude, bearing, speed and cost
     * requirements are fixed.
     */
    public Criteria buildCriteria(int accuracy) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
        return criteria;
    }

    /**
     * 위치 정보 요청
     */
    public void requestLocation() {
        // The manager is set before the thread starts, so selectProvider can use it when the
        // request message is handled.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationThread thread = new LocationThread("GetLocation:request");
        thread.createHandler();
        thread.sendLocationRequest();
    }

    public class LocationThread extends HandlerThread implements Handler.Callback {

        public Handler handler;
        public ArrayList locations = new ArrayList();
        public String providerName = null;

        public LocationThread(String name) {
            super(name);
            start();
        }

        /**
         * 위치 요청 Handler 생성
         */
        public void createHandler() {
            handler = new Handler(getLooper(), this);
        }

        public void sendLocationRequest() {
            Message msg = handler.obtainMessage(0);
            msg.sendToTarget();
        }

        /**
         * Runs on this thread's looper, because requestLocationUpdates is called without a looper
         * argument from this handler thread.
         */
        public final LocationListener locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                ApmsLog.logInfo("onLocationChanged");
                LocationInfo locationInfo = new LocationInfo();
                locations.add(new LatLng(location.getLatitude(), location.getLongitude()));
                // For example, with fixes (37.5, 127.0), (0, 0) and (0, 127.1), the backward scan
                // skips both zero entries and saves (37.5, 127.0). If no fix qualifies,
                // LocationInfo keeps its default coordinates.
                if (locations.size() >= 3) {
                    for (int i=locations.size()-1; i >= 0; i--) {
                        if ((((LatLng) locations.get(i)).getLatitude() != 0)
                            && (((LatLng) locations.get(i)).getLongitude() != 0)) {
                            locationInfo.lat = ((LatLng) locations.get(i)).getLatitude();
                            locationInfo.lng = ((LatLng) locations.get(i)).getLongitude();
                            break;
                        }
                    }
                    locationInfo.timestamp = DateUtils.getCurrentTimestamp();
                    ApmsSettings.getLocationInfo(context, locationInfo.lat, locationInfo.lng);
                    locationInfo.save(context);
                    if (locationManager != null) {
                        locationManager.removeUpdates(locationListener);
                    }
                    // Quitting the looper after removing updates ends the thread; no later fixes
                    // are handled.
                    LocationThread.this.quit();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                ApmsLog.logInfo("onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                ApmsLog.logInfo("onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                ApmsLog.logInfo("onProviderDisabled");
            }
        };

        @SuppressLint("MissingPermission")
        public final Message requestLocationUpdates() {
            Message msg = new Message();
            msg.what = 4;

            if (locationManager == null) {
                locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            }

            // Both providers must be enabled. Otherwise the thread quits at once without
            // registering anything.
            boolean isGpsEnabled = locationManager.isProviderEnabled("gps");
            boolean isNetworkEnabled = locationManager.isProviderEnabled("network");
            if (isGpsEnabled && isNetworkEnabled) {
                providerName = selectProvider();
                try {
                    if (providerName != null) {
                        // A minimum time of 0 and a minimum distance of 0 ask for every update.
                        // The network provider is registered in addition to the chosen provider.
                        locationManager.requestLocationUpdates(providerName, 0L, 0.0F, locationListener);
                    }
                    if (locationManager.isProviderEnabled("network")) {
                        locationManager.requestLocationUpdates("network", 0L, 0.0F, locationListener);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                quit();
            }
            return msg;
        }


        @Override
        public boolean handleMessage(Message inputMsg) {
            Message outputMsg = new Message();
            switch (inputMsg.what) {
                case 0:
                    outputMsg = this.requestLocationUpdates();
                    break;
                case -1:
                    ApmsLog.logError("MSG_NOT_AVAILABLE");
                    break;
                default:
                    if (outputMsg.obj != null) {
                        ApmsLog.logError(outputMsg.obj.toString());
                    }
                    outputMsg.what = 4;
                    break;
            }

            // Values 4 and -1 end processing; the thread is not quit here, and its looper stays
            // alive until updates are removed or none were requested.
            if (outputMsg.what != 4 && outputMsg.what != -1) {
                handler.sendMessage(outputMsg);
            }
            return false;
        }
    }
}
