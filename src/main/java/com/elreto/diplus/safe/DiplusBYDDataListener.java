/*
 * Keeps the registry of data listeners and delivers actions to them under a read-write lock.
 * EmptyDataListener instances sit in a local ArraySet; all other listeners go in a
 * RemoteCallbackList. syncListener pushes the full current state to a new listener and then
 * registers it, while postAction runs one action over both sets under the read lock. When the
 * write lock cannot be taken at once, registrations and removals are queued in two lists. The next
 * postAction that gets the read lock drains these lists after its broadcast.
 */
package com.elreto.diplus.safe;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.ArraySet;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DiplusBYDDataListener extends DiplusBYDData {

    /**
     * The read lock covers broadcasts and the write lock covers changes to both listener sets.
     * Every acquisition uses tryLock, except the blocking write lock in postAction's drain step.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final ArraySet<DiplusDataListener> localListeners = new ArraySet<>();
    public final RemoteCallbackList<DiplusDataListener> remoteListeners = new RemoteCallbackList<>();
    // listeners that arrive while the lock is busy; handled after the next broadcast
    public final ArrayList<DiplusDataListener> pendingRegistrations = new ArrayList<>();
    /**
     * Filled by removeListener when the write lock is busy, and emptied by postAction's drain
     * step.
     */
    public final ArrayList<DiplusDataListener> pendingUnregistrations = new ArrayList<>();

    public abstract void onInit(Context context);

    public abstract void onEvent(int id);

    /**
     * Sends every stored value first, then registers the listener. If any call throws, for example
     * because a remote client has died, the catch prints the trace and the listener is neither
     * registered nor queued.
     */
    public final void syncListener(final DiplusDataListener listener) {
        try {
            listener.setInt47(acWindLevel);
            listener.setInt52(range);
            listener.setInt53(acCycleMode);
            listener.setInt44(brake);
            listener.setInt45(acTemperatureZone4);
            listener.setInt46(acTemperatureZone1);
            listener.setDouble1(currentSpeed);
            listener.setIntFlag2(2, flagA);
            listener.setIntFlag3(4, doorLock);
            listener.setDouble4(percent);
            listener.setInt5(count);
            listener.setInt6(acceleratorDepth);
            listener.setInt7(engineSpeed);
            listener.setInt8(total);
            listener.setInt9(engineNegatedValue);
            listener.setInt43(engineLevel);
            listener.setDouble10(engineNegatedReading);
            listener.setDouble11(batteryPowerHev);
            listener.setDouble12(bodyworkDoubleValue);
            listener.setInt13(bodyworkRangeValue);
            listener.setInt14(totalMileage);
            listener.setDouble15(totalElecCon);
            listener.setDouble16(dutyCycle);
            listener.setDouble87(elecPercentage);
            listener.setDouble88(pressure);
            listener.setInt17(fuelPercentage);
            listener.setDouble18(totalFuelCon);
            listener.setDouble19(firstTemperature);
            listener.setDouble20(secondTemperature);
            listener.setDouble21(thirdTemperature);
            listener.setDouble22(firstScaledValue);
            listener.setDouble23(secondScaledValue);
            listener.setDouble24(eventCodeAValue);
            listener.setDouble25(eventCodevValue);
            listener.setDouble26(eventCodewValue);
            listener.setDouble27(batteryVoltage);
            listener.setInt38(drive);
            listener.setInt39(gear);
            listener.setInt40(speedUnit);
            listener.setDouble41(peak);
            listener.setDouble42(average);
            listener.setDouble76(state);
            listener.setDouble77(axis);
            listener.setInt78(voltage);
            listener.setInt79(hint);
            listener.setInt80(code);
            listener.setDouble81(sensor);
            listener.setDouble82(weight);
            // Negative values of these four fields are not sent, so the listener gets no call for
            // them.
            if (eventCodeQValue >= 0) listener.setInt83(eventCodeQValue);
            if (eventCodeUpperRValue >= 0) listener.setInt84(eventCodeUpperRValue);
            if (eventCodeNValue >= 0) listener.setInt85(eventCodeNValue);
            if (eventCodePValue >= 0) listener.setInt86(eventCodePValue);
            listener.setInt30(identifier);
            listener.setInt33(smartVoiceLimit);
            listener.setIntPair32(1, indexedValue1);
            listener.setIntPair32(2, indexedValue2);
            listener.setIntPair32(3, indexedValue3);
            listener.setIntPair32(4, indexedValue4);
            listener.setIntPair32(5, indexedValue5);
            listener.setInt68(safetyBeltState);
            listener.setIntPair49(1, indexedStatus1);
            listener.setIntPair49(2, indexedStatus2);
            listener.setIntPair49(3, indexedStatus3);
            listener.setIntPair49(4, indexedStatus4);
            listener.setIntPair49(5, indexedStatus5);
            listener.setIntPair49(6, indexedStatus6);
            listener.setInt70(waterTemperature);
            // Table entries are sent with 1-based indices, so radarDistances[0] goes out as index 1.
            for (int i=0; i<radarDistances.length; ) {
                listener.setIntPair28(++i, radarDistances[i-1]);
            }
            // Registration comes only after the whole state has been sent, so a listener cannot
            // receive broadcasts before its initial values. If the write lock is busy, the
            // listener is queued, and postAction later calls syncListener on it again, which sends
            // the state a second time.
            if (lock.writeLock().tryLock()) {
                try {
                    if (listener instanceof DiplusDataListener.EmptyDataListener) localListeners.add(listener);
                    else remoteListeners.register(listener);
                } finally {
                    lock.writeLock().unlock();
                }
            } else {
                synchronized (pendingRegistrations) {
                    pendingRegistrations.add(listener);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /** Registers a listener after pushing the current state to it, as syncListener does. */
    public final void addListener(DiplusDataListener listener) {
        syncListener(listener);
    }

    /**
     * If the read lock is not free, meaning a registration or removal holds the write lock, the
     * action is dropped for every listener and not retried. A throw from any client ends delivery
     * of this action to all clients after it, because the single catch wraps both loops.
     */
    public final void postAction(RemoteConsumer<DiplusDataListener> action) {
        SafeRunner.runQuietly(()-> {
            if (lock.readLock().tryLock()) {
                int len;
                try {
                    len = localListeners.size();
                    for (int i = 0; i < len; i++) {
                        final DiplusDataListener client = localListeners.valueAt(i);
                        if (client != null)
                            action.accept(client);
                    }
                    // beginBroadcast must always pair with finishBroadcast, also when a client's
                    // call throws (a client that died), or every later beginBroadcast throws.
                    synchronized (remoteListeners) {
                        // Several threads may hold the read lock at once, but RemoteCallbackList
                        // allows only one broadcast in progress, so the synchronized block
                        // serializes them.
                        len = remoteListeners.beginBroadcast();
                        try {
                            for (int i = 0; i < len; i++) {
                                final DiplusDataListener client = remoteListeners.getBroadcastItem(i);
                                if (client != null)
                                    action.accept(client);
                            }
                        } finally {
                            remoteListeners.finishBroadcast();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // The read lock is released before the write lock is requested, because
                    // ReentrantReadWriteLock cannot upgrade a held read lock and would block
                    // forever.
                    lock.readLock().unlock();
                    lock.writeLock().lock();
                    try {
                        // syncListener and removeListener run here while this thread holds the
                        // write lock. Their tryLock succeeds by reentrancy, so queued items are
                        // applied directly instead of being queued again.
                        synchronized (pendingRegistrations) {
                            len = pendingRegistrations.size();
                            for (int i = 0; i < len; i++) {
                                final DiplusDataListener client = pendingRegistrations.get(i);
                                if (client != null)
                                    syncListener(client);
                            }
                            // Cleared after the loop, so a listener whose syncListener call failed
                            // is dropped rather than kept for another try.
                            pendingRegistrations.clear();
                        }
                        synchronized (pendingUnregistrations) {
                            len = pendingUnregistrations.size();
                            for (int i = 0; i < len; i++) {
                                final DiplusDataListener client = pendingUnregistrations.get(i);
                                if (client != null)
                                    removeListener(client);
                            }
                            pendingUnregistrations.clear();
                        }
                    } finally {
                        lock.writeLock().unlock();
                    }
                }
            }
        });
    }

    @FunctionalInterface
    public interface RemoteConsumer<T> {
        /**
         * Declares RemoteException so actions can call binder methods on remote listeners
         * directly; postAction catches it along with any other Throwable.
         */
        void accept(T t) throws RemoteException;
    }

    /**
     * With the write lock busy, removal is deferred. The next postAction that gets the read lock
     * still delivers its action to this listener, then removes it in the drain step.
     */
    public final void removeListener(DiplusDataListener listener) {
        if (lock.writeLock().tryLock()) {
            try {
                if (listener instanceof DiplusDataListener.EmptyDataListener) localListeners.remove(listener);
                else remoteListeners.unregister(listener);
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            synchronized (pendingUnregistrations) {
                pendingUnregistrations.add(listener);
            }
        }
    }
}
