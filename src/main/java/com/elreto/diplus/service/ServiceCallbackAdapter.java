/*
 * One adapter that fills four callback roles for MainService: a region sink forwarding to the data
 * service, a task reporting whether any network uses Wi-Fi, a runnable triggering the service's
 * Wi-Fi check, and a log-line listener passing lines to the service.
 */
package com.elreto.diplus.service;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import region.RegionEvents;
import app.util.AppUtils;
import app.util.LogLineListener;

public final class ServiceCallbackAdapter implements SafeRunner.VoidTask, LogLineListener, SafeRunner.ResultTask, RegionEvents.Sink {
    public ServiceCallbackAdapter(MainService service, int mode) {
        this.service = service;
    }

    public ServiceCallbackAdapter(MainService service) {
        this.service = service;
    }

    @Override
    public void emit(int left, int top, int right, int bottom, long time) {
        // Region updates are dropped while the service has no data service.
        DiplusDataService dataService = this.service.getDataService();
        if (dataService != null) {
            try {
                dataService.configureRegion(left, top, right, bottom, time);
            } catch (Throwable e) {
                // Failures from the data service are swallowed; they are logged only when
                // AppUtils.wirelessAdbEnabled is set.
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
        }
    }

    @Override
    public Object call() {
        ConnectivityManager connectivityManager = this.service.getSystemService(ConnectivityManager.class);
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();

            // Stops at the first network with Wi-Fi transport; networks with no capabilities are
            // skipped, and a missing manager or no match gives FALSE.
            for (Network network : networks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                // Transport 1 is Wi-Fi
                if (capabilities != null && capabilities.hasTransport(1)) {
                    return Boolean.TRUE;
                }
            }
        }

        return Boolean.FALSE;
    }

    @Override
    public void run() {
        this.service.checkWifi();
    }

    @Override
    public void onLine(String line) {
        this.service.handleLogLine(line);
    }

    public final MainService service;
}
