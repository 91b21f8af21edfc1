/*
 * Shows a trip recorded by a bound main service together with live vehicle readings. Once the
 * hosting activity hands over the service through onServiceReady, the button toggles recording. A
 * timer posts updateTripInfo to the UI thread about every 111 ms, and that method fetches a fresh
 * trip snapshot from the data service at most once per second before deriving distance, duration,
 * averages and consumption. While recording, a listener registered with the activity's client and
 * data service pushes single readings into text views, switching to the main thread when needed;
 * some rows combine several cached readings. onDestroyView cancels the timer, unregisters the
 * listener and clears the binding, which most callbacks check before touching views.
 */
package com.elreto.diplus.ui.home;

import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import callback.EventListener2;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.databinding.FragmentHomeBinding;
import com.elreto.diplus.db.bm.TripInfo;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.Tripaidl;

import java.util.Timer;
import java.util.TimerTask;

import app.display.BydCallTask;
import app.util.AppUtils;
import app.util.SystemUtil;

/**
 * Acts as the EventListener2 that receives the main service; fields written by data callbacks are
 * volatile because setTexts allows those callbacks to run off the main thread.
 */
public class HomeFragment extends Fragment implements EventListener2 {

    public FragmentHomeBinding binding;
    public IMainService tripService;
    public Button startButton;
    public NaviActivity naviActivity;
    /**
     * Stays null until registerCarDataListener runs. A non-null value means the listener is
     * registered, so a second registration is skipped; onDestroyView clears it after
     * unregistering.
     */
    public DiplusDataListener.EmptyDataListener carDataListener;
    public Timer refreshTimer;
    /**
     * The cached trip snapshot. Setting it to null makes the next updateTripInfo fetch again at
     * once instead of waiting for nextUpdateTime.
     */
    public TripInfo tripInfo;
    /**
     * Cached halves of the pair row, seeded at registration and then replaced one at a time by
     * setInt9 and setInt43.
     */
    public volatile int rearValue, frontValue;
    /**
     * Deadline on the elapsedRealtime clock, so wall-clock changes don't affect the one-second
     * refetch interval.
     */
    public long nextUpdateTime;
    /**
     * Cached readings that are shown only in combined rows; totalKwh is also repeated by setInt8
     * and setDouble1 whenever they refresh their views.
     */
    public volatile double firstValue, secondValue, thirdValue, startOdometer, endOdometer, totalKwh;

    /**
     * Does nothing until both the view and the service exist. It refetches the snapshot when the
     * cache is empty or stale, then fills the trip rows from whatever snapshot is cached.
     */
    public final void updateTripInfo() {
        if (binding == null || tripService == null) return;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // 是否要更新TripInfo
        if (tripInfo == null || elapsedRealtime >= nextUpdateTime) {
            // The timer fires about nine times a second, but this caps remote fetches at one per
            // second; the display still refreshes on every tick.
            nextUpdateTime = elapsedRealtime + 1000;
            DiplusDataService dataService = naviActivity.client.getDataService();
            // If the service is absent or the call yields null, tripInfo becomes null, so the next
            // tick fetches again rather than waiting a second.
            Tripaidl trips = dataService == null ? null : (Tripaidl) SafeRunner.callOrDefault(new BydCallTask(dataService, 10), null);
            tripInfo = trips == null ? null : trips.tripInfo;
        }
        if (tripInfo != null) {
            binding.timeStart.setText(AppUtils.logTimeFormat.format(tripInfo.getTimeStart()));
            // Elapsed seconds since trip start.
            long time = (System.currentTimeMillis() - tripInfo.getTimeStart()) / 1000;
            binding.time.setText(SystemUtil.formatDuration(getContext(), time));
            // Mileage counters are in tenths of a kilometre: a start of 1000 and an end of 1125
            // give 12.5 km.
            double mileage = (tripInfo.getMileageEnd() - tripInfo.getMileageStart()) / 10.0;
            double elecCon = tripInfo.getElecConEnd() - tripInfo.getElecConStart();
            double fuelCon = tripInfo.getFuelConEnd() - tripInfo.getFuelConStart();
            binding.mileage.setText(mileage + "km");
            // Fuel is appended only when some was used: 3.24 kWh and no fuel gives "3.2kWh", and
            // with 1.5 L it gives "3.2kWh+1.5L".
            binding.con.setText(String.format("%.1fkWh", elecCon) + (fuelCon == 0 ? "" : String.format("+%.1f", fuelCon) + "L"));
            // 3600 * km / seconds gives km/h; for example 12.5 km over 1800 s shows 25.0km/h. A dash
            // before the first whole second, to avoid dividing by zero.
            binding.avgspeed.setText(time == 0 ? "-" : String.format("%.1fkm/h", 3600.0 * mileage / time));
            // Consumption per 100 km, for example 3.24 kWh over 12.5 km shows 25.9kWh; a dash
            // avoids dividing by zero distance.
            binding.con100.setText(mileage == 0 ? "-" : String.format("%.1fkWh", elecCon * 100 / mileage) + (fuelCon == 0 ? "" : String.format("+%.1fL", fuelCon * 100 / mileage)));
            // A negative start percentage means the value is unavailable. The fuel range is
            // appended only when it is known and has changed.
            String text = tripInfo.getElecPerStart() < 0 ? "-" :
                    tripInfo.getElecPerStart() + "% -> " + tripInfo.getElecPerEnd() + "%";
            if (tripInfo.getFuelPerStart() >= 0 && tripInfo.getFuelPerEnd() != tripInfo.getFuelPerStart()) {
                text += " " + tripInfo.getFuelPerStart() + "% -> " + tripInfo.getFuelPerEnd() + "%";
            }
            binding.conChange.setText(text);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        // The test button row stays visible only when the "test_visible_button" preference is
        // true.
        if (!PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("test_visible_button", false)) {
            binding.layoutBtn.setVisibility(View.GONE);
        }
        startButton = binding.btnStart;
        // Toggles recording through the remote service. Both branches clear tripInfo so the
        // updateTripInfo call after them fetches the new trip state straight away.
        startButton.setOnClickListener(v -> {
            try {
                if (tripService.isActive()) {
                    tripService.stop(true);
                    startButton.setText(R.string.start);
                    tripInfo = null;
                } else {
                    // The label and the listener change only when the service reports that it
                    // started; on false, the button stays as it was.
                    boolean stated = tripService.start();
                    if (stated) {
                        startButton.setText(R.string.stop);
                        tripInfo = null;
                        naviActivity.refreshCpuMonitor();
                        // Adds the car data listener; if it is already registered, nothing
                        // happens.
                        registerCarDataListener();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            updateTripInfo();
        });
        naviActivity = (NaviActivity) getActivity();
        // Registers this fragment with the activity as the EventListener2 whose onServiceReady
        // receives the service.
        naviActivity.runWhenConnected(this);

        // 定时更新输出
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, and views may only be changed on the
                // UI thread, so the work is posted there.
                naviActivity.runOnUiThread(() -> {
                    updateTripInfo();
                });
            }
        };
        refreshTimer = new Timer();
        // First run after one second, then every 111 ms; the remote fetch is throttled separately
        // inside updateTripInfo.
        refreshTimer.schedule(timerTask, 1000, 111);

        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Stops further ticks. A tick already posted still finds binding null after this method
        // and returns early from updateTripInfo.
        refreshTimer.cancel();
        DiplusDataListener.EmptyDataListener listener = carDataListener;
        if (listener != null) {
            // 从客户端移除监听，并通知已连接的数据服务
            LogicServiceClient client = naviActivity.client;
            DiplusDataService service = null;
            // Uses the client's lock, the same one registration uses. The remote service is told
            // to remove the listener only if this listener was actually in the client's list.
            synchronized (client) {
                if (client.dataListeners.remove(listener)) {
                    service = client.dataService;
                }
            }
            // The remote call runs outside the lock. Any failure is swallowed and logged only when
            // wirelessAdbEnabled is set.
            if (service != null) {
                try {
                    service.removeListener(listener);
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", e);
                    }
                }
            }
            carDataListener = null;
        }
        super.onDestroyView();
        // Cleared after super so the callbacks that check binding stop updating the destroyed
        // views.
        binding = null;
    }

    /**
     * Registers at most one listener for this fragment's view lifetime, then seeds the cached
     * values from a full snapshot so combined rows have every part before each callback has fired.
     */
    public final void registerCarDataListener() {
        if (carDataListener != null) return;
        carDataListener = new DiplusDataListener.EmptyDataListener() {
            @Override
            public void setInt8(int value) {
                FragmentHomeBinding current = binding;
                // Updates both views in one call, so off the main thread they share a single
                // posted runnable.
                if (current != null) setTexts(
                        new TextView[]{current.enginePower, current.instantCon},
                        new String[]{value + "kw", String.format("%.1fkWh", totalKwh)}
                );
            }

            @Override
            public void setDouble1(double value) {
                FragmentHomeBinding current = binding;
                if (current != null) setTexts(
                        new TextView[]{current.speed, current.instantCon},
                        new String[]{String.format("%.1fkm/h", value), String.format("%.1fkWh", totalKwh)}
                );
            }

            @Override
            public void setInt7(int value) {
                FragmentHomeBinding current = binding;
                if (current != null) setIntOrDash(HomeFragment.this, current.engineSpeed, value);
            }

            @Override
            public void setInt6(int value) {
                FragmentHomeBinding current = binding;
                if (current != null) setIntOrDash(HomeFragment.this, current.accelerator, value);
            }

            @Override
            public void setInt44(int value) {
                FragmentHomeBinding current = binding;
                // Readings of -1000 or lower are ignored and the previous text stays.
                if (current != null && value > -1000) setIntOrDash(HomeFragment.this, current.insideTemp, value);
            }

            @Override
            public void setInt70(int value) {
                FragmentHomeBinding current = binding;
                if (current != null) {
                    // Only readings strictly between -40 and 200 are shown; 200 itself shows a
                    // dash.
                    if (value > -40 && value < 200) setIntOrDash(HomeFragment.this, current.waterTemperature, value);
                    else setText2(current.waterTemperature, "-");
                }
            }

            @Override
            public void setDouble15(double value) {
                // Stored even when the view is gone, so setInt8 and setDouble1 can show the latest
                // total later.
                totalKwh = value;
                FragmentHomeBinding current = binding;
                if (current != null) setText2(current.instantCon, String.format("%.1fkWh", value));
            }

            @Override
            public void setIntFlag2(int i, boolean on) {
                FragmentHomeBinding current = binding;
                // The index argument is ignored; only the boolean picks the on or off string.
                if (current != null) setText2(current.turnLeft, getString(on ? R.string.on : R.string.off));
            }

            @Override
            public void setIntFlag3(int i, boolean on) {
                FragmentHomeBinding current = binding;
                if (current != null) setText2(current.turnRight, getString(on ? R.string.on : R.string.off));
            }

            @Override
            public void setDouble25(double value) {
                setText2(binding.rightDistance, String.format("%.3f", value));
            }

            @Override
            public void setDouble27(double value) {
                FragmentHomeBinding current = binding;
                if (current != null) setText2(current.batteryPowerV, String.format("%.1f", value) + "v");
            }

            @Override
            public void setDouble10(double value) {
                FragmentHomeBinding current = binding;
                if (current != null) setText2(current.fmotorTorque, String.format("%.1f", value));
            }

            @Override
            public void setInt13(int value) {
                FragmentHomeBinding current = binding;
                if (current != null) setIntOrDash(HomeFragment.this, current.wheelSpeed, value);
            }

            @Override
            public void setDouble26(double value) {
                setText2(binding.leftDistance, String.format("%.3f", value));
            }

            @Override
            public void setDouble12(double value) {
                FragmentHomeBinding current = binding;
                if (current != null) setText2(current.wheelAngel, String.format("%.1f", value));
            }

            @Override
            public void setDouble11(double energy) {
                FragmentHomeBinding current = binding;
                // Negative energy readings are ignored, leaving the previous text.
                if (current != null && energy >= 0) setText2(current.batteryV, String.format("%.1fkWh", energy));
            }

            @Override
            public void setDouble19(double value) {
                // Each of the three readings is cached, then the whole row is rebuilt from all
                // three.
                firstValue = value;
                refreshEnergyRow();
            }

            @Override
            public void setDouble20(double value) {
                secondValue = value;
                refreshEnergyRow();
            }

            @Override
            public void setDouble21(double value) {
                thirdValue = value;
                refreshEnergyRow();
            }

            @Override
            public void setInt9(int value) {
                frontValue = value;
                refreshPairRow();
            }

            @Override
            public void setInt43(int value) {
                rearValue = value;
                refreshPairRow();
            }

            @Override
            public void setInt5(int value) {
                FragmentHomeBinding current = binding;
                if (current != null) {
                    setIntOrDash(HomeFragment.this, current.brakeDeepness, value);
                }
            }

            @Override
            public void setDouble24(double value) {
                setText2(binding.lineCurvature, String.format("%.5f", value));
            }

            @Override
            public void setDouble23(double value) {
                startOdometer = value;
                refreshOdometerRow();
            }

            @Override
            public void setDouble22(double value) {
                endOdometer = value;
                refreshOdometerRow();
            }

            // Runs only after a trip snapshot is cached. Example: 25.04, 26.5 and 24.8 give
            // "25.0/26.5/24.8".
            public final void refreshEnergyRow() {
                if (tripInfo != null) setText2(binding.batteryTemp,
                        String.format("%.1f", firstValue) + "/" +
                                String.format("%.1f", secondValue) + "/" +
                                String.format("%.1f", thirdValue)
                );
            }

            public final void refreshOdometerRow() {
                if (tripInfo != null) {
                    // The raw doubles are joined as they are, and the difference gets three
                    // decimals: 100.0 and 100.25 give "100.0/100.25" and "0.250".
                    setText2(binding.batteryVoltage, startOdometer + "/" + endOdometer);
                    setText2(binding.batteryVD, String.format("%.3f", endOdometer - startOdometer));
                }
            }

            public final void refreshPairRow() {
                FragmentHomeBinding current = binding;
                if (current != null) {
                    // Shows the front and rear values as they are, for example "-3/2".
                    setText2(current.fmotorSpeed, frontValue + "/" + rearValue);
                }
            }
        };
        // 只注册一次，并转发给已连接的数据服务
        LogicServiceClient client = naviActivity.client;
        // The list is changed under the client's lock. The remote addListener call runs outside
        // it, and only when this listener was newly added to the list.
        boolean added = false;
        synchronized (client) {
            if (!client.dataListeners.contains(carDataListener)) {
                client.dataListeners.add(carDataListener);
                added = true;
            }
        }
        if (added) {
            DiplusDataService service = client.getDataService();
            if (service != null) {
                try {
                    service.addListener(carDataListener);
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", e);
                    }
                }
            }
        }
        DiplusDataService dataService = naviActivity.client.getDataService();
        // Call code 11 returns a full data snapshot; when it yields nothing, the cached values
        // keep their previous contents.
        DiplusBYDData data = dataService == null ? null : (DiplusBYDData) SafeRunner.callOrDefault(new BydCallTask(dataService, 11), null);
        if (data != null) {
            totalKwh = data.totalElecCon;
            this.frontValue = data.engineNegatedValue;
            this.rearValue = data.engineLevel;
            this.firstValue = data.firstTemperature;
            this.secondValue = data.secondTemperature;
            this.thirdValue = data.thirdTemperature;
            this.startOdometer = data.secondScaledValue;
            this.endOdometer = data.firstScaledValue;
        }
    }

    public static void setIntOrDash(HomeFragment self, TextView textView, int value) {
        // Integer.MIN_VALUE means no reading and is shown as a dash.
        self.setText2(textView, value == Integer.MIN_VALUE ? "-" : String.valueOf(value));
    }

    public final void setText2(TextView textView, String text) {
        setTexts(new TextView[]{textView}, new String[]{text});
    }

    /**
     * Views and texts are paired by index, so texts must be at least as long as textViews. On the
     * main thread it sets them directly; otherwise it posts a single runnable through the
     * activity.
     */
    public final void setTexts(TextView[] textViews, String[] texts) {
        if (Looper.myLooper() == Looper.getMainLooper())
            for (int i = 0, tl = textViews.length; i < tl; i++) {
                textViews[i].setText(texts[i]);
            }
        else getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0, tl = textViews.length; i < tl; i++) {
                    textViews[i].setText(texts[i]);
                }
            }
        });
    }

    /**
     * Matches the button to the service's current state. If a trip is already active, it registers
     * the listener and refreshes right away instead of waiting for the first tick.
     */
    @Override
    public final void onServiceReady(IMainService service) {
        this.tripService = service;
        try {
            if (service.isActive()) {
                startButton.setText(R.string.stop);
                tripInfo = null;
                naviActivity.refreshCpuMonitor();
                this.registerCarDataListener();
                this.updateTripInfo();
            } else {
                startButton.setText(R.string.start);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
