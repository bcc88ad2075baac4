/*
 * Registers two GPS location listeners and a GPS status listener on the given LocationManager,
 * with callbacks delivered on the context's main looper, and b() removes all three again. a(long,
 * float) is the registration step and b() the matching teardown. A SecurityException during
 * registration becomes an error AMapLocation sent to handler d. a(int, GpsStatus) reacts to status
 * events by setting e.i to the elapsed realtime once enough satellites are in the fix, or calling
 * e.b(false) when GPS stops.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d {
    public LocationManager a = null;
    LocationListener b = new e(this);
    LocationListener c = new f(this);
    private final GpsStatus.Listener g = new g(this);
    Context f;
    a.a_2 d;
    a e;

    d(Context context, LocationManager locationManager, a.a_2 handler, a session) {
        this.f = context;
        this.a = locationManager;
        this.e = session;
        this.d = handler;
    }

    void a(long interval, float distance) {
        try {
            Looper looper = this.f.getMainLooper();
            // Prepares a looper for the calling thread only if it has none. The updates below are
            // still delivered on the main looper, which is passed explicitly.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            this.a.addGpsStatusListener(this.g);
            // Listener c uses the caller's interval and distance. Listener b is registered on the
            // same provider at a fixed 5000 ms hint with no minimum distance, so it does not
            // depend on the caller's settings.
            this.a.requestLocationUpdates("gps", interval, distance, this.c, looper);
            this.a.requestLocationUpdates("gps", 5000L, 0.0f, this.b, looper);
        } catch (SecurityException e) {
            Message msg = Message.obtain();
            AMapLocation loc = new AMapLocation("");
            loc.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
            loc.setProvider("gps");
            msg.obj = loc;
            msg.what = 100;
            if (this.d != null) {
                this.d.sendMessage(msg);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    void a() {
    }

    void b() {
        if (this.c != null) {
            this.a.removeUpdates(this.c);
        }
        if (this.g != null) {
            this.a.removeGpsStatusListener(this.g);
        }
        if (this.b != null) {
            this.a.removeUpdates(this.b);
        }
    }

    void a(int event, GpsStatus status) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            // Satellite status: remember the time once at least three satellites are used in the fix
            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> it = status.getSatellites().iterator();
            int usedInFix = 0;
            // Counting stops once the count exceeds getMaxSatellites(). Example: 8 satellites
            // listed, 3 with usedInFix() true, gives usedInFix 3, so e.i is stamped.
            while (it.hasNext() && usedInFix <= maxSatellites) {
                GpsSatellite gpsSatellite = it.next();
                if (gpsSatellite.usedInFix()) {
                    usedInFix++;
                }
            }
            if (usedInFix >= 3) {
                this.e.i = SystemClock.elapsedRealtime();
            }
        } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
            // GPS stopped
            this.e.b(false);
        }
    }
}
