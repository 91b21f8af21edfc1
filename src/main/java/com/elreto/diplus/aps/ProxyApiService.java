/*
 * Implements the service stub by delegating to two objects: a data object and a controller. The
 * data object is attached to a BydConnection in connect and detached in disconnect. The controller
 * is a subclass whose getDataListener returns that same data object, so controller callbacks and
 * getData share one instance. Stream, recording, region, range and state calls go straight to the
 * controller whether or not the service is connected; getData, submitRequest and sendRequest act
 * only while connected.
 */
package com.elreto.diplus.aps;

import android.content.Context;
import android.system.Os;
import android.util.Log;

import androidx.annotation.Keep;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.byd.DiplusBYDRequest;
import com.elreto.diplus.byd.DiplusBYDService;

import p.BydApiController;

import t.BydConnection;

public class ProxyApiService extends DiplusBYDService.DiplusBYDServiceStub {
    public final BydConnection connection;
    public final DiplusBYDDataByApi dataByApi = new DiplusBYDDataByApi(null);
    public final BydApiController listenerAdapter;
    public boolean connected = false;

    @Keep
    public ProxyApiService(Context context) {
        super();
        connection = new BydConnection(context);
        listenerAdapter = new BydApiController(context) {
            @Override
            public DiplusBYDDataListener getDataListener() {
                return dataByApi;
            }
        };
        Log.i("diplus", "constructor with Context: context=" + context.toString() + " uid:" + Os.getuid());
    }

    @Override
    public void connect() {
        // The unlocked check is a quick exit, and the check is repeated under the lock so that two
        // concurrent calls attach only once.
        if (connected) return;
        synchronized (this){
            if ( connected) return;
            dataByApi.attach(connection);
            connected = true;
        }
    }

    @Override
    public void disconnect() {
        synchronized (this){
            // Detach runs even when the service was never connected.
            dataByApi.detach(connection);
            connected = false;
        }
    }

    @Override
    public void resumeStream() {
        listenerAdapter.resumeStream();
    }

    @Override
    public void pauseStream() {
        listenerAdapter.pauseStream();
    }

    @Override
    public DiplusBYDData getData() {
        // Callers get null while disconnected.
        return connected ? dataByApi : null;
    }

    @Override
    public int submitRequest(DiplusBYDRequest request) {
        if (connected)
            dataByApi.submitRequest(request);
        // Returns -1 in every case, whether or not the request was submitted.
        return -1;
    }

    @Override
    public void sendRequest(DiplusBYDRequest request) {
        if (connected)
            dataByApi.sendRequest(request);
    }

    @Override
    public void startRecording() {
        listenerAdapter.startRecording();
    }

    @Override
    public void stopRecording() {
        listenerAdapter.stopRecording();
    }

    @Override
    public void getListener() {
        listenerAdapter.getListener();
    }

    @Override
    public void shutdown() {
        // Shutdown goes through destroy, which ends the whole process with System.exit.
        destroy();
    }

    @Override
    public void refresh() {
        listenerAdapter.refresh();
    }

    @Override
    public void setMode(int i) {
        listenerAdapter.setMode(i);
    }

    @Override
    public void setLevel(int i) {
        listenerAdapter.setLevel(i);
    }


    @Override
    public void destroy() {
        Log.i("diplus", "destroy");
        System.exit(0);
    }

    @Override
    public void setRegion(int x, int y, int w, int h) {
        listenerAdapter.setRegion(x, y, w, h);
    }

    @Override
    public void setEnabled(boolean b) {
        listenerAdapter.setEnabled(b);
    }

    @Override
    public void setRange(int low, int high) {
        listenerAdapter.setRange(low, high);
    }

    @Override
    public void setLimit(int min, int max) {
        listenerAdapter.setLimit(min, max);
    }

    @Override
    public void clearData() {
        listenerAdapter.clearData();
    }

    @Override
    public void flushData() {
        listenerAdapter.flushData();
    }

    @Override
    public void resetState() {
        listenerAdapter.resetState();
    }


}
