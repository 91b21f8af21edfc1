/*
 * Defines a Binder IPC contract and both of its ends: Stub turns incoming transaction codes into
 * calls on a local implementation, and Proxy turns method calls into parcels sent to a remote
 * binder. A call travels from a Proxy method through mRemote.transact to Stub.onTransact in the
 * serving process, then to an interface method or straight to the hosting MainService and its data
 * service, and back as a reply parcel the Proxy reads. Both ends must therefore write and read
 * every field in the same order. Calls sent with FLAG_ONEWAY get no reply and return at once.
 */
package com.elreto.diplus.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioRecord;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import app.events.AecBufferPool;
import app.events.CaptureState;
import app.display.BydCallTask;
import app.util.AppUtils;
import audio.SoundPlayer;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.db.bm.TripInfo;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.logic.AgentRuntimeSettings;
import com.elreto.diplus.logic.AgentSubscription;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.logic.client.BooleanRemoteCall;
import com.elreto.diplus.logic.client.StringRemoteCall;

/**
 * Every method here declares RemoteException except checkAccess, whose Proxy has to rethrow remote
 * failures unchecked. Each method maps to one constant in Stub, and Proxy and Stub must agree on
 * that code and on the field order in the parcel.
 */
public interface IMainService extends IInterface {
    void addMessageHandler(IMessageHandler cb) throws RemoteException;

    /**
     * Proxy sends this one-way, so the call returns before the remote side has applied the
     * settings, and a failure on that side never reaches the caller.
     */
    void applySettings(AgentRuntimeSettings settings) throws RemoteException;

    void changeSettings(ChangeSettingItem[] changeSettingItemArr) throws RemoteException;

    /**
     * No checked exception is declared, so a caller that wants to handle a transport failure must
     * catch RuntimeException or Throwable, not RemoteException.
     */
    boolean checkAccess(int id, String value);

    boolean checkPackage(String pkg) throws RemoteException;

    /**
     * The Surface is both an argument and an output: the remote side's copy is written back into
     * the caller's object. On the wire the two ints come before the surface and the third int
     * after it.
     */
    int attachSurface(Surface surface, int param1, int param2, int param3) throws RemoteException;

    void updateSurface(int param1, Surface surface) throws RemoteException;

    /**
     * Sent one-way by Proxy, so no result or remote exception comes back.
     */
    void stopTask(int id) throws RemoteException;

    void clear() throws RemoteException;

    boolean computeValues(int i, float[] fArr, double[] dArr, boolean z) throws RemoteException;

    void dispatchAction(AgentAction agentAction) throws RemoteException;

    void dismiss(int i) throws RemoteException;

    void flush() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    float[] getFloatValues() throws RemoteException;

    String getReport(boolean z) throws RemoteException;

    String getSessionId() throws RemoteException;

    int[] getSupportedIds() throws RemoteException;

    String getVersion() throws RemoteException;

    boolean isAllowed(int i, int i2) throws RemoteException;

    boolean isReady() throws RemoteException;

    String lookupName(int i) throws RemoteException;

    void release() throws RemoteException;

    void reset() throws RemoteException;

    void setProperty(String str, String str2) throws RemoteException;

    void setTracking(boolean z) throws RemoteException;

    boolean start() throws RemoteException;

    /**
     * The boolean travels as an int, 1 or 0, and the serving side treats any non-zero int as true.
     */
    void stop(boolean stopService) throws RemoteException;

    boolean formatSdCard(String volumeId) throws RemoteException;

    String getStatusText(boolean z) throws RemoteException;

    void subscribe(AgentSubscription agentSubscription) throws RemoteException;

    int getState() throws RemoteException;

    boolean setValues(int i, float[] fArr, boolean z) throws RemoteException;

    void finish() throws RemoteException;

    String getDeviceInfo() throws RemoteException;

    int[] getIndexes(int i) throws RemoteException;

    LogicHostStatus getHostStatus() throws RemoteException;

    boolean setEnabled(boolean z) throws RemoteException;

    boolean isActive() throws RemoteException;

    double[] getDoubleValues(int i, boolean z) throws RemoteException;

    String getValueFor(String str, boolean z) throws RemoteException;

    PendingIntent getIntent() throws RemoteException;

    void setPaused(boolean z) throws RemoteException;

    /**
     * The descriptor and attributes may be null; each travels behind a 1/0 presence flag, and the
     * callback travels as a strong binder.
     */
    boolean startAudioCapture(ParcelFileDescriptor parcelFileDescriptor, int i, AudioAttributes audioAttributes, int i2, ICarExternalAudioCallback iCarExternalAudioCallback) throws RemoteException;

    boolean startAudioStream(ParcelFileDescriptor parcelFileDescriptor, long j, int i, int i2, int i3, DiplusDataService diplusDataService) throws RemoteException;

    /**
     * On the wire the long timestamp is written second, right after taskId, not in parameter
     * order. Stub reads it in that wire order and then calls this method in parameter order.
     */
    boolean startTracking(int taskId, int startSeq, int position, int exitReason, long timestamp, DiplusDataService callback) throws RemoteException;

    /**
     * Returns a binder-backed object. A null service is sent as a null binder, so a remote caller
     * can receive null.
     */
    DiplusDataService getBydService() throws RemoteException;

    /**
     * Takes the same wire form as addMessageHandler: a strong binder, or null when no handler is
     * given.
     */
    void setMessageHandler(IMessageHandler cb) throws RemoteException;

    void setPosition(long position) throws RemoteException;

    String getLabel() throws RemoteException;

    String getLog() throws RemoteException;

    String getName() throws RemoteException;

    /**
     * Stub receives calls for the serving object. Subclasses supply the interface methods, and
     * onTransact decodes each code and dispatches it. Some codes bypass the interface and reach
     * the hosting service directly.
     */
    abstract class Stub extends Binder implements IMainService {

        /**
         * A transact flag of 0 makes a two-way call: the caller blocks until the reply parcel is
         * filled.
         */
        public final static int NO_FLAGS = 0;
        /**
         * The interface token. Proxy writes it first in every request, each Stub case checks it
         * with enforceInterface, and the constructor registers the Stub under it for same-process
         * lookup.
         */
        private static final String DESCRIPTOR = "com.elreto.diplus.service.IMainService";
        /**
         * Codes 1 through 78 each have a case in onTransact. Codes with no constant here are
         * matched as bare literals there, and any code outside that range goes to Binder's default
         * handling.
         */
        static final int TRANSACTION_addMessageHandler = 8;
        static final int TRANSACTION_applySettings = 49;
        static final int TRANSACTION_attachSurface = 24;
        static final int TRANSACTION_changeSettings = 5;
        static final int TRANSACTION_checkAccess = 39;
        static final int TRANSACTION_checkPackage = 22;
        static final int TRANSACTION_clear = 46;
        static final int TRANSACTION_computeValues = 62;
        static final int TRANSACTION_dispatchAction = 27;
        static final int TRANSACTION_dismiss = 56;
        static final int TRANSACTION_finish = 2;
        static final int TRANSACTION_flush = 72;
        static final int TRANSACTION_getBydService = 29;
        static final int TRANSACTION_getDeviceInfo = 69;
        static final int TRANSACTION_getDoubleValues = 61;
        static final int TRANSACTION_getFloatValues = 59;
        static final int TRANSACTION_getHostStatus = 50;
        static final int TRANSACTION_getIndexes = 58;
        static final int TRANSACTION_getIntent = 54;
        static final int TRANSACTION_getLabel = 67;
        static final int TRANSACTION_getLog = 73;
        static final int TRANSACTION_getName = 18;
        static final int TRANSACTION_getReport = 76;
        static final int TRANSACTION_getSessionId = 19;
        static final int TRANSACTION_getState = 47;
        static final int TRANSACTION_getStatusText = 71;
        static final int TRANSACTION_getSupportedIds = 70;
        static final int TRANSACTION_getValueFor = 35;
        static final int TRANSACTION_getVersion = 75;
        static final int TRANSACTION_isActive = 4;
        static final int TRANSACTION_isAllowed = 68;
        static final int TRANSACTION_isEnabled = 12;
        static final int TRANSACTION_isReady = 55;
        static final int TRANSACTION_lookupName = 38;
        static final int TRANSACTION_release = 57;
        static final int TRANSACTION_reset = 48;
        static final int TRANSACTION_setEnabled = 65;
        static final int TRANSACTION_setMessageHandler = 6;
        static final int TRANSACTION_setPaused = 45;
        static final int TRANSACTION_setPosition = 52;
        static final int TRANSACTION_setProperty = 20;
        static final int TRANSACTION_setTracking = 11;
        static final int TRANSACTION_setValues = 60;
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_startAudioCapture = 64;
        static final int TRANSACTION_startAudioStream = 51;
        static final int TRANSACTION_startTracking = 53;
        static final int TRANSACTION_stop = 77;
        static final int TRANSACTION_stopTask = 26;
        static final int TRANSACTION_formatSdCard = 78;
        static final int TRANSACTION_subscribe = 28;
        static final int TRANSACTION_updateSurface = 25;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object
         * when the caller lives in the same process, so no parceling happens.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw binder into an IMainService. A null binder gives null. An object in the same
         * process registered under DESCRIPTOR is returned as is. Anything else is wrapped in a new
         * Proxy, so every call on the result becomes a transact.
         */
        public static IMainService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object registered under the descriptor that does not implement IMainService
            // still gets a Proxy, so the cast below only runs on a matching type.
            if (iin == null || !(iin instanceof IMainService)) {
                return new Proxy(obj);
            }
            return (IMainService) iin;
        }

        /**
         * The Stub is its own binder, and that is what goes into another parcel when it is passed
         * on.
         */
        @Override
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Each case calls enforceInterface first, then reads arguments in the exact order the
         * Proxy wrote them. Two-way cases write the no-exception header before any result, because
         * Proxy calls readException before reading results. One-way cases write nothing to the
         * reply. Every case returns true to mark the code as handled.
         */
        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface query code is answered with the descriptor alone, before
            // any token check.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Several calls are served directly by the hosting service of the binder implementation.
            switch (code) {
                // The result goes back as an int, 1 for true and 0 for false, which Proxy turns
                // back into a boolean with a non-zero test.
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean started = this.start();
                    reply.writeNoException();
                    reply.writeInt(started ? 1 : 0);
                    return true;
                }
                // The single int argument becomes the stopService flag; any non-zero value counts
                // as true.
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                // The volume id string goes straight to formatSdCard, and its boolean result comes
                // back as 1 or 0.
                case TRANSACTION_formatSdCard: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean formatted = this.formatSdCard(data.readString());
                    reply.writeNoException();
                    reply.writeInt(formatted ? 1 : 0);
                    return true;
                }
                // The reply carries only the no-exception header, which Proxy.finish consumes with
                // readException.
                case TRANSACTION_finish: {
                    data.enforceInterface(DESCRIPTOR);
                    this.finish();
                    reply.writeNoException();
                    return true;
                }
                // This and the other bare-literal cases cast this to MainService.MainServiceBinder. A
                // Stub subclass of any other type would throw ClassCastException on these codes.
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    ((MainService.MainServiceBinder) this).getService().stopSelf();
                    // The reply carries only the header. The client learns nothing about whether
                    // the service has actually stopped.
                    reply.writeNoException();
                    return true;
                }
                // Reads the service's active field directly and never calls this.isActive(), so an
                // override of isActive is not consulted for this code.
                case TRANSACTION_isActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result2 = ((MainService.MainServiceBinder) this).getService().active;
                    reply.writeNoException();
                    reply.writeInt(result2 ? 1 : 0);
                    return true;
                }
                // createTypedArray returns null when the sender wrote a length of -1, which is
                // what writeTypedArray does for a null array, so changeSettings can receive null.
                case TRANSACTION_changeSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    ChangeSettingItem[] item4 = data.createTypedArray(ChangeSettingItem.CREATOR);
                    this.changeSettings(item4);
                    reply.writeNoException();
                    return true;
                }
                // A null binder leaves the handler null. A same-process handler found by
                // queryLocalInterface is used directly. A binder from another process is wrapped
                // in the handler's Proxy so calls on it become transactions.
                case TRANSACTION_setMessageHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    IMessageHandler cb6 = null;
                    IBinder _binder6 = data.readStrongBinder();
                    if (_binder6 != null) {
                        IInterface iface6 = _binder6.queryLocalInterface("com.elreto.diplus.service.IMsgHander");
                        if (iface6 != null && iface6 instanceof IMessageHandler) {
                            cb6 = (IMessageHandler) iface6;
                        } else {
                            cb6 = new IMessageHandler.Stub.Proxy(_binder6);
                        }
                    }
                    this.setMessageHandler(cb6);
                    reply.writeNoException();
                    return true;
                }
                // Gives 0 without making the call when the service has no data service. Otherwise
                // the BydCallTask result is unboxed, with Boolean.FALSE as the default passed to
                // SafeRunner.callOrDefault.
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    boolean result = dataService != null
                            && ((Boolean) SafeRunner.callOrDefault(new BydCallTask(dataService, 25), Boolean.FALSE)).booleanValue();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addMessageHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    IMessageHandler cb7 = null;
                    IBinder _binder7 = data.readStrongBinder();
                    if (_binder7 != null) {
                        IInterface iface7 = _binder7.queryLocalInterface("com.elreto.diplus.service.IMsgHander");
                        if (iface7 != null && iface7 instanceof IMessageHandler) {
                            cb7 = (IMessageHandler) iface7;
                        } else {
                            cb7 = new IMessageHandler.Stub.Proxy(_binder7);
                        }
                    }
                    this.addMessageHandler(cb7);
                    reply.writeNoException();
                    return true;
                }
                // Both branches start from a Tripaidl built with a null TripInfo, so a missing
                // data service, or a getTrip call that throws, still replies with presence flag 1
                // and that empty trip.
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    Tripaidl trip;
                    if (dataService == null) {
                        trip = new Tripaidl((TripInfo) null);
                    } else {
                        trip = new Tripaidl((TripInfo) null);
                        try {
                            trip = dataService.getTrip();
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", t);
                            }
                        }
                    }
                    reply.writeNoException();
                    // Flag 0 is written only when getTrip itself returned null. Flag 1 is followed
                    // by the trip, written with flag 1, the return-value write flag.
                    if (trip != null) {
                        reply.writeInt(1);
                        trip.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 10: {
                    // No longer handled: the arguments are only read off the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    data.readInt();
                    if (data.readInt() != 0) {
                        Intent intentData = Intent.CREATOR.createFromParcel(data);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Any non-zero int enables tracking. The reply carries only the header.
                case TRANSACTION_setTracking: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = data.readInt() != 0;
                    this.setTracking(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isEnabled = this.isEnabled();
                    reply.writeNoException();
                    reply.writeInt(isEnabled ? 1 : 0);
                    return true;
                }
                // Unlike case 9, no placeholder is made here: a missing service or a failing
                // getData leaves the value null, and the reply then holds flag 0 with no payload.
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    DiplusBYDData diplusBYDData = null;
                    if (dataService != null) {
                        try {
                            diplusBYDData = dataService.getData();
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", t);
                            }
                        }
                    }
                    reply.writeNoException();
                    if (diplusBYDData != null) {
                        reply.writeInt(1);
                        diplusBYDData.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The reply is 1 only when both the data service and the decoded listener exist
                // and addListener returns without throwing. In every other case it is 0.
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    DiplusDataListener cb = DiplusDataListener.DiplusDataListenerStub.asInterface(data.readStrongBinder());
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    int added = 0;
                    if (dataService != null && cb != null) {
                        // The boxed outcome stays 0 if addListener throws, because the assignment
                        // to 1 comes after the call. Only then is it copied into added.
                        Integer outcome = 0;
                        try {
                            dataService.addListener(cb);
                            outcome = 1;
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", t);
                            }
                        }
                        added = outcome;
                    }
                    reply.writeNoException();
                    reply.writeInt(added);
                    return true;
                }
                // Removal is done quietly: a missing service or listener skips the call, a thrown
                // error is only logged, and the caller always gets an empty success reply.
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    DiplusDataListener cb = DiplusDataListener.DiplusDataListenerStub.asInterface(data.readStrongBinder());
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    if (dataService != null && cb != null) {
                        try {
                            dataService.removeListener(cb);
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                // The "NoRet" tag is used where the data-service call has no
                                // result, and "Ret" where it has one. Logging happens only while
                                // AppUtils.wirelessAdbEnabled is set.
                                Log.i("diplus", "NoRet", t);
                            }
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                // Passes the package string read from the parcel, with a fixed true flag, to the
                // hosting service's handleRequest. The reply carries only the header.
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    ((MainService.MainServiceBinder) this).getService().handleRequest(pkg, true);
                    reply.writeNoException();
                    return true;
                }
                // Reads no arguments and always replies with a null string.
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(null);
                    return true;
                }
                case TRANSACTION_getName: {
                    data.enforceInterface(DESCRIPTOR);
                    String name2 = this.getName();
                    reply.writeNoException();
                    reply.writeString(name2);
                    return true;
                }
                case TRANSACTION_getSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    String result2 = this.getSessionId();
                    reply.writeNoException();
                    reply.writeString(result2);
                    return true;
                }
                // The two strings are read in the order Proxy.setProperty wrote them: first the
                // key, then the value.
                case TRANSACTION_setProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String name1 = data.readString();
                    String value = data.readString();
                    this.setProperty(name1, value);
                    reply.writeNoException();
                    return true;
                }
                // Forwards the string to the data service's selectSource when one exists. A
                // failure is only logged, so the caller gets the same empty reply either way.
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    if (dataService != null) {
                        try {
                            dataService.selectSource(pkg);
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "NoRet", t);
                            }
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    boolean _result5 = this.checkPackage(key);
                    reply.writeNoException();
                    reply.writeInt(_result5 ? 1 : 0);
                    return true;
                }
                // Consumes one int argument and always replies 0, whatever the argument.
                case 23: {
                    data.enforceInterface(DESCRIPTOR);
                    data.readInt();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                // Reads the fields in Proxy's order: two ints, the surface's presence flag and
                // body, then a last int. The call itself takes the surface first. Example: a Proxy
                // call with width 1280, height 720 and format 1 arrives here as arg2=1280,
                // arg3=720, arg4=1.
                case TRANSACTION_attachSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg2 = data.readInt();
                    int arg3 = data.readInt();
                    Surface surface = null;
                    if (data.readInt() != 0) {
                        surface = Surface.CREATOR.createFromParcel(data);
                    }
                    int arg4 = data.readInt();
                    int _result10 = this.attachSurface(surface, arg2, arg3, arg4);
                    reply.writeNoException();
                    reply.writeInt(_result10);
                    // Echoes the surface back so the Proxy can copy the serving side's state into
                    // the caller's object. The flag is 1 only if a surface arrived, so the Proxy
                    // never reads into a null surface.
                    if (surface != null) {
                        reply.writeInt(1);
                        surface.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same round-trip as attachSurface, but the reply has no int result before the
                // surface's presence flag.
                case TRANSACTION_updateSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    int ans3 = data.readInt();
                    Surface _arg2 = null;
                    if (data.readInt() != 0) {
                        _arg2 = Surface.CREATOR.createFromParcel(data);
                    }
                    this.updateSurface(ans3, _arg2);
                    reply.writeNoException();
                    if (_arg2 != null) {
                        reply.writeInt(1);
                        _arg2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // One-way case: nothing goes into the reply, matching Proxy.stopTask, which passes
                // a null reply and FLAG_ONEWAY.
                case TRANSACTION_stopTask: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.stopTask(_arg0);
                    return true;
                }
                // One-way like stopTask. A zero presence flag gives dispatchAction a null action.
                case TRANSACTION_dispatchAction: {
                    data.enforceInterface(DESCRIPTOR);
                    AgentAction _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = AgentAction.CREATOR.createFromParcel(data);
                    }
                    this.dispatchAction(_arg0);
                    return true;
                }
                // One-way. The subscription is null when the presence flag is 0.
                case TRANSACTION_subscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    AgentSubscription _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = AgentSubscription.CREATOR.createFromParcel(data);
                    }
                    this.subscribe(_arg0);
                    return true;
                }
                // A null service is written as a null binder. Proxy.getBydService then builds its
                // result from that binder through DiplusDataService.Stub.asInterface.
                case TRANSACTION_getBydService: {
                    data.enforceInterface(DESCRIPTOR);
                    DiplusDataService svc = this.getBydService();
                    reply.writeNoException();
                    reply.writeStrongBinder(svc != null ? svc.asBinder() : null);
                    return true;
                }
                // Reads a string and a boolean, then hands them with the binder and the int 6 to
                // SafeRunner.callOrDefault. Boolean.FALSE is the default given there, and the
                // unboxed result is replied as 1 or 0.
                case 30: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    boolean enabled = data.readInt() != 0;
                    MainService.MainServiceBinder binder = (MainService.MainServiceBinder) this;
                    boolean result = ((Boolean) SafeRunner.callOrDefault(new androidx.navigation.ui.a(binder, pkg,
                            enabled, 6), Boolean.FALSE)).booleanValue();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Reads a string and a typed array, then returns. No header or result is written
                // to the reply.
                case 31: {
                    data.enforceInterface(DESCRIPTOR);
                    data.readString();
                    ChangeSettingItem[] item = data.createTypedArray(ChangeSettingItem.CREATOR);
                    return true;
                }
                // Consumes one int and always replies 0.
                case 32: {
                    data.enforceInterface(DESCRIPTOR);
                    data.readInt();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                // Reads an int, a boolean and a string in that order. They reach the data service
                // only through a BooleanRemoteCall run by SafeRunner.callOrDefault with a FALSE
                // default. Without a data service the reply is 0.
                case 33: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean flag = data.readInt() != 0;
                    String value = data.readString();
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    boolean result = dataService != null
                            && ((Boolean) SafeRunner.callOrDefault(new BooleanRemoteCall(dataService,
                            id, flag, value, 1), Boolean.FALSE)).booleanValue();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Reads nothing and always replies 0.
                case 34: {
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                // The string and the boolean flag are read in Proxy's order and passed to
                // getValueFor. Its string result may be null and is written with writeString.
                case TRANSACTION_getValueFor: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    boolean extended = data.readInt() != 0;
                    String name = this.getValueFor(pkg, extended);
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                }
                // Looks up a label for the int through the data service. A missing service or a
                // thrown error leaves the reply string null.
                case 36: {
                    data.enforceInterface(DESCRIPTOR);
                    int query = data.readInt();
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    String name = null;
                    if (dataService != null) {
                        try {
                            name = dataService.getLabel(query);
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", t);
                            }
                        }
                    }
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                }
                // Differs from case 42 only in the first int passed to StringRemoteCall, 7 here
                // and 5 there. Both reply with null when no data service exists or when the run
                // gives the null default.
                case 37: {
                    data.enforceInterface(DESCRIPTOR);
                    String value = data.readString();
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    String result = dataService != null
                            ? (String) SafeRunner.callOrDefault(new StringRemoteCall(7, dataService, value), null) : null;
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_lookupName: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    String name = this.lookupName(id);
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                }
                // The int comes before the string, matching Proxy.checkAccess. The boolean answer
                // is replied as 1 or 0.
                case TRANSACTION_checkAccess: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    String value = data.readString();
                    boolean allowed = this.checkAccess(id, value);
                    reply.writeNoException();
                    reply.writeInt(allowed ? 1 : 0);
                    return true;
                }
                // Same pattern as cases 7 and 63, but the BydCallTask result is cast to String
                // with a null default, so the reply string can be null.
                case 40: {
                    data.enforceInterface(DESCRIPTOR);
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    String result = dataService != null
                            ? (String) SafeRunner.callOrDefault(new BydCallTask(dataService, 28), null) : null;
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // The file descriptor is passed on only when both it and a data service exist. In
                // every other path it is closed here, since no other code would take it over.
                case 41: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor descriptor = null;
                    if (data.readInt() != 0) {
                        descriptor = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    }
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    int result = 0;
                    if (dataService != null && descriptor != null) {
                        Boolean sent = Boolean.FALSE;
                        try {
                            sent = dataService.attachDescriptor(descriptor);
                        } catch (Throwable t) {
                            // On a thrown error the descriptor is closed here and sent stays
                            // FALSE, so the reply is 0.
                            SoundPlayer.closeQuietly(descriptor);
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", t);
                            }
                        }
                        if (sent) {
                            result = 1;
                        }
                    } else {
                        SoundPlayer.closeQuietly(descriptor);
                    }
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Same shape as case 37, with 5 as StringRemoteCall's first argument.
                case 42: {
                    data.enforceInterface(DESCRIPTOR);
                    String value = data.readString();
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    String result = dataService != null
                            ? (String) SafeRunner.callOrDefault(new StringRemoteCall(5, dataService, value), null) : null;
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Reads the key and then the value, and replies 1 only when applySetting returns
                // true. A missing service or a thrown error replies 0.
                case 43: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String value = data.readString();
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    int result = 0;
                    if (dataService != null) {
                        Boolean stored = Boolean.FALSE;
                        try {
                            stored = dataService.applySetting(key, value);
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", t);
                            }
                        }
                        if (stored) {
                            result = 1;
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // The long comes before the typed array, so a sender must write them in that
                // order. The string from applySettings, or null on error or with no service, is
                // the reply.
                case 44: {
                    data.enforceInterface(DESCRIPTOR);
                    long stamp = data.readLong();
                    ChangeSettingItem[] item = data.createTypedArray(ChangeSettingItem.CREATOR);
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    String name = null;
                    if (dataService != null) {
                        try {
                            name = dataService.applySettings(stamp, item);
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", t);
                            }
                        }
                    }
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                }
                // One-way: nothing is written to the reply, as Proxy.setPaused sends with
                // FLAG_ONEWAY.
                case TRANSACTION_setPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean paused = data.readInt() != 0;
                    this.setPaused(paused);
                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clear();
                    reply.writeNoException();
                    return true;
                }
                // The int state goes back unchanged after the header.
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = this.getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                // One-way. The settings are null when the presence flag is 0.
                case TRANSACTION_applySettings: {
                    data.enforceInterface(DESCRIPTOR);
                    AgentRuntimeSettings _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = AgentRuntimeSettings.CREATOR.createFromParcel(data);
                    }
                    this.applySettings(_arg0);
                    return true;
                }
                // A null status is sent as flag 0 alone, which Proxy.getHostStatus turns back into
                // null.
                case TRANSACTION_getHostStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    LogicHostStatus status = this.getHostStatus();
                    reply.writeNoException();
                    if (status != null) {
                        reply.writeInt(1);
                        status.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads the nullable descriptor, a long, three ints and a data-service binder in
                // Proxy's order. They are then passed on with no checks here.
                case TRANSACTION_startAudioStream: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    }
                    ParcelFileDescriptor fds = _arg0;
                    long timeout = data.readLong();
                    int _arg5 = data.readInt();
                    int _arg6 = data.readInt();
                    int _arg7 = data.readInt();
                    DiplusDataService _arg8 = DiplusDataService.Stub.asInterface(data.readStrongBinder());
                    boolean _result44 = this.startAudioStream(fds, timeout, _arg5, _arg6, _arg7, _arg8);
                    reply.writeNoException();
                    reply.writeInt(_result44 ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    this.setPosition(_arg0);
                    return true;
                }
                // Wire order is int, long, int, int, int, binder. The long is read second and
                // passed as the fifth argument. Example: a Proxy call startTracking(3, 10, 20, 1,
                // 5000L, cb) arrives as taskId=3, timestamp=5000, startSeq=10, position=20,
                // exitReason=1.
                case TRANSACTION_startTracking: {
                    data.enforceInterface(DESCRIPTOR);
                    int taskId = data.readInt();
                    long timestamp = data.readLong();
                    int startSeq = data.readInt();
                    int position = data.readInt();
                    int exitReason = data.readInt();
                    DiplusDataService callback = DiplusDataService.Stub.asInterface(data.readStrongBinder());
                    boolean result3 = this.startTracking(taskId, startSeq, position, exitReason, timestamp, callback);
                    reply.writeNoException();
                    reply.writeInt(result3 ? 1 : 0);
                    return true;
                }
                // A null PendingIntent is sent as flag 0. Otherwise flag 1 is followed by the
                // parcelled intent.
                case TRANSACTION_getIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    PendingIntent intent = this.getIntent();
                    reply.writeNoException();
                    if (intent != null) {
                        reply.writeInt(1);
                        intent.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ready = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(ready ? 1 : 0);
                    return true;
                }
                case TRANSACTION_dismiss: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.dismiss(_arg0);
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    return true;
                }
                // writeIntArray writes a length of -1 for a null array, and Proxy's createIntArray
                // turns that back into null. Empty and null results are therefore kept apart.
                case TRANSACTION_getIndexes: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int[] indexes = this.getIndexes(_arg0);
                    reply.writeNoException();
                    reply.writeIntArray(indexes);
                    return true;
                }
                case TRANSACTION_getFloatValues: {
                    data.enforceInterface(DESCRIPTOR);
                    float[] values = this.getFloatValues();
                    reply.writeNoException();
                    reply.writeFloatArray(values);
                    return true;
                }
                // createFloatArray gives null when the sender wrote a null array, so setValues
                // must accept a null second argument.
                case TRANSACTION_setValues: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    float[] _arg1 = data.createFloatArray();
                    boolean _arg2 = data.readInt() != 0;
                    boolean _result50 = this.setValues(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result50 ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDoubleValues: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean extended = data.readInt() != 0;
                    double[] values = this.getDoubleValues(_arg0, extended);
                    reply.writeNoException();
                    reply.writeDoubleArray(values);
                    return true;
                }
                // The float array comes before the double array, and either may arrive as null.
                // The boolean flag is read last.
                case TRANSACTION_computeValues: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    float[] _arg1 = data.createFloatArray();
                    double[] _arg2 = data.createDoubleArray();
                    boolean _arg3 = data.readInt() != 0;
                    boolean computed = this.computeValues(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(computed ? 1 : 0);
                    return true;
                }
                // Same as case 7, with 27 in place of 25 as the BydCallTask argument.
                case 63: {
                    data.enforceInterface(DESCRIPTOR);
                    DiplusDataService dataService = ((MainService.MainServiceBinder) this).getService().getDataService();
                    boolean result = dataService != null
                            && ((Boolean) SafeRunner.callOrDefault(new BydCallTask(dataService, 27), Boolean.FALSE)).booleanValue();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Fields are read in Proxy's order: descriptor flag and body, int, attributes flag
                // and body, int, callback binder. The callback is wrapped in Proxy2 unless a
                // same-process object is found under its descriptor.
                case TRANSACTION_startAudioCapture: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _arg0 = null;
                    if (data.readInt() != 0) {
                        _arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    }
                    int _arg3 = data.readInt();
                    AudioAttributes _arg4 = null;
                    if (data.readInt() != 0) {
                        _arg4 = AudioAttributes.CREATOR.createFromParcel(data);
                    }
                    int _arg5 = data.readInt();
                    ICarExternalAudioCallback aidl = null;
                    IBinder binder = data.readStrongBinder();
                    if (binder != null) {
                        IInterface iface = binder.queryLocalInterface("com.elreto.diplus.service.ICarExternalAudioCallback");
                        if (iface != null && iface instanceof ICarExternalAudioCallback) {
                            aidl = (ICarExternalAudioCallback) iface;
                        } else {
                            aidl = new ICarExternalAudioCallback.Stub.Proxy2(binder);
                        }
                    }
                    boolean result5 = this.startAudioCapture(_arg0, _arg3, _arg4, _arg5, aidl);
                    reply.writeNoException();
                    reply.writeInt(result5 ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    boolean result = this.setEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 66: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enable = data.readInt() != 0;
                    // The capture state's lock is held for the whole check-and-switch, so two
                    // concurrent requests cannot both see the same old state and both act on it.
                    CaptureState state = ((MainService.MainServiceBinder) this).getService().captureState;
                    int result = 0;
                    // Switches echo cancellation on the capture; reports whether it ends in the requested state.
                    synchronized (state) {
                        // The result is 1 when the state already matches the request, or when the
                        // attach or detach succeeds.
                        // The canceller is on while the pool holds it (its resource).
                        if (enable != (state.bufferPool.resource != null)) {
                            if (!enable) {
                                // releaseEffect clears the resource before detaching, so it reads
                                // off even when detach reports failure.
                                result = state.bufferPool.releaseEffect() ? 1 : 0;
                            } else {
                                AecBufferPool pool = state.bufferPool;
                                AudioRecord record = state.recorder;
                                boolean attached;
                                // The pool lock is taken inside the state lock. Any code that
                                // takes both should use the same order, or two threads could
                                // deadlock.
                                synchronized (pool) {
                                    attached = pool.enableEchoCancel(record, false);
                                }
                                // The pool keeps the canceller only after a successful attach.
                                if (attached) {
                                    result = 1;
                                }
                            }
                        } else {
                            // Already in the requested state: the reply is 1 and neither the pool
                            // nor the recorder is touched. Example: enable=true while the pool
                            // already holds a resource gives 1 at once.
                            result = 1;
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getLabel: {
                    data.enforceInterface(DESCRIPTOR);
                    String label = this.getLabel();
                    reply.writeNoException();
                    reply.writeString(label);
                    return true;
                }
                // Both ints are read in the order written and passed in that order. The boolean
                // answer goes back as 1 or 0.
                case TRANSACTION_isAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    boolean _result14 = this.isAllowed(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result14 ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String info = this.getDeviceInfo();
                    reply.writeNoException();
                    reply.writeString(info);
                    return true;
                }
                case TRANSACTION_getSupportedIds: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] ids = this.getSupportedIds();
                    reply.writeNoException();
                    reply.writeIntArray(ids);
                    return true;
                }
                // The single int becomes the boolean argument, and the status string, which may be
                // null, is returned.
                case TRANSACTION_getStatusText: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    String status = this.getStatusText(_arg0);
                    reply.writeNoException();
                    reply.writeString(status);
                    return true;
                }
                // Two-way, unlike release: the caller waits for flush to finish and gets any
                // remote exception through readException.
                case TRANSACTION_flush: {
                    data.enforceInterface(DESCRIPTOR);
                    this.flush();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLog: {
                    data.enforceInterface(DESCRIPTOR);
                    String ans_ = this.getLog();
                    reply.writeNoException();
                    reply.writeString(ans_);
                    return true;
                }
                // Consumes one string and always replies 0.
                case 74: {
                    data.enforceInterface(DESCRIPTOR);
                    data.readString();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String version = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                }
                case TRANSACTION_getReport: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean detail = data.readInt() != 0;
                    String ans_ = this.getReport(detail);
                    reply.writeNoException();
                    reply.writeString(ans_);
                    return true;
                }
                // Codes outside 1 to 78 go to Binder.onTransact, which handles the framework's own
                // codes and returns false for unknown ones.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation. Each method obtains parcels, writes the token and the
         * arguments, transacts on mRemote, checks the reply header with readException, reads any
         * result, and recycles both parcels in finally, so a failed call still returns the parcels
         * to the pool.
         */
        public static final class Proxy implements IMainService {
            /**
             * The remote binder that every call goes through. asBinder returns it, so passing this
             * Proxy on forwards the original remote object.
             */
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final boolean start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, Stub.NO_FLAGS);
                    // readException consumes the header the Stub wrote with writeNoException. If
                    // the serving side reported an exception, it is rethrown here before any
                    // result is read.
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void stop(boolean stopService) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends true as 1 and false as 0. The Stub treats any non-zero value as true.
                    _data.writeInt(stopService ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean formatSdCard(String volumeId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(volumeId);
                    mRemote.transact(Stub.TRANSACTION_formatSdCard, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void finish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_finish, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isActive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isActive, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void changeSettings(ChangeSettingItem[] items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is written as length -1. The Stub's createTypedArray then gives
                    // null, so null survives the call.
                    _data.writeTypedArray(items, 0);
                    mRemote.transact(Stub.TRANSACTION_changeSettings, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setMessageHandler(IMessageHandler cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null handler goes out as a null binder. Otherwise the handler's own binder
                    // is sent, and the Stub rebuilds a proxy or local object from it.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setMessageHandler, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setTracking(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setTracking, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isEnabled, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final DiplusDataService getBydService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DiplusDataService _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBydService, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    // The service comes back as a binder and is rebuilt through
                    // DiplusDataService.Stub.asInterface.
                    _result = DiplusDataService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void addMessageHandler(IMessageHandler cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addMessageHandler, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String lookupName(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_lookupName, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getName, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getSessionId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSessionId, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void setProperty(String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_setProperty, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getValueFor(String filter, boolean extended) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filter);
                    _data.writeInt(extended ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getValueFor, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void stopTask(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // One-way transact with no reply parcel, so only the request parcel needs
                    // recycling and the call returns without waiting for the serving side.
                    mRemote.transact(Stub.TRANSACTION_stopTask, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final boolean checkPackage(String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    mRemote.transact(Stub.TRANSACTION_checkPackage, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int attachSurface(Surface surface, int width, int height, int format) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Width and height go before the surface and format after it, matching the
                    // Stub's reads, even though the surface is the first parameter.
                    _data.writeInt(width);
                    _data.writeInt(height);
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(format);
                    mRemote.transact(Stub.TRANSACTION_attachSurface, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readInt();
                    // The Stub echoes a surface only if one was sent, so readFromParcel runs only
                    // when the caller passed a non-null surface. It then updates that object in
                    // place.
                    if (0 != _reply.readInt()) {
                        surface.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void updateSurface(int renderId, Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(renderId);
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_updateSurface, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    // Same in-place update as attachSurface. There is no int result before the
                    // presence flag here.
                    if (0 != _reply.readInt()) {
                        surface.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean startTracking(int duration, int item, int params, int playbackTime, long startTime, DiplusDataService listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The long startTime is written second, right after the first int. The Stub
                    // reads it there and passes it last among the numbers.
                    _data.writeInt(duration);
                    _data.writeLong(startTime);
                    _data.writeInt(item);
                    _data.writeInt(params);
                    _data.writeInt(playbackTime);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startTracking, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean startAudioStream(ParcelFileDescriptor fd, long offset, int arg0, int arg1, int arg2, DiplusDataService listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The descriptor goes behind a 1/0 presence flag, written with flag 0, the
                    // plain write.
                    if (fd != null) {
                        _data.writeInt(1);
                        fd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(offset);
                    _data.writeInt(arg0);
                    _data.writeInt(arg1);
                    _data.writeInt(arg2);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startAudioStream, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void setPosition(long offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(offset);
                    // One-way: no reply parcel, and any exception thrown on the serving side is
                    // not reported back.
                    mRemote.transact(Stub.TRANSACTION_setPosition, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void applySettings(AgentRuntimeSettings settings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent one-way behind a presence flag. A null settings object goes out as a
                    // lone 0.
                    if (settings != null) {
                        _data.writeInt(1);
                        settings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_applySettings, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final boolean startAudioCapture(ParcelFileDescriptor fd, int sampling, AudioAttributes audioAttributes, int channelMask, ICarExternalAudioCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (fd != null) {
                        _data.writeInt(1);
                        fd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The int after the descriptor is read by the Stub as its first int, and
                    // channelMask, written after the attributes, as its second. Swapping these
                    // writes would mix the two up.
                    _data.writeInt(sampling);
                    if (audioAttributes != null) {
                        _data.writeInt(1);
                        audioAttributes.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(channelMask);
                    // The callback's binder is sent so the serving side can call back into this
                    // process. A null callback goes out as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startAudioCapture, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean setEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setEnabled, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getLabel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLabel, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean isAllowed(int first, int second) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(first);
                    _data.writeInt(second);
                    mRemote.transact(Stub.TRANSACTION_isAllowed, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getDeviceInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceInfo, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final int[] getSupportedIds() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSupportedIds, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    // createIntArray turns a length of -1 into null, so callers must handle a null
                    // array as well as an empty one.
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getStatusText(boolean flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flags ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getStatusText, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_flush, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLog, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getReport(boolean detail) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(detail ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getReport, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reset, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void setPaused(boolean paused) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(paused ? 1 : 0);
                    // The boolean is sent as 1 or 0 on a one-way call, so pause requests are not
                    // confirmed.
                    mRemote.transact(Stub.TRANSACTION_setPaused, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void clear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isReady, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void dismiss(int period) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(period);
                    // One-way, so the call returns before the serving side has handled the int.
                    mRemote.transact(Stub.TRANSACTION_dismiss, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final int[] getIndexes(int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(duration);
                    mRemote.transact(Stub.TRANSACTION_getIndexes, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean computeValues(int duration, float[] arg0, double[] arg1, boolean arg2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(duration);
                    // Each array is written with its length, or -1 for null, before its elements.
                    // The Stub reads the float array first, then the double array.
                    _data.writeFloatArray(arg0);
                    _data.writeDoubleArray(arg1);
                    _data.writeInt(arg2 ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_computeValues, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final float[] getFloatValues() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                float[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFloatValues, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = _reply.createFloatArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean setValues(int arg0, float[] arg1, boolean arg2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(arg0);
                    _data.writeFloatArray(arg1);
                    _data.writeInt(arg2 ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setValues, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final double[] getDoubleValues(int duration, boolean extended) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                double[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(duration);
                    _data.writeInt(extended ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getDoubleValues, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    // A null array from the serving side comes back as null, since
                    // createDoubleArray turns a length of -1 into null.
                    _result = _reply.createDoubleArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean checkAccess(int arg0, String pkg) {
                // The interface declares no checked exception, so a RemoteException passes through unchecked.
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    boolean _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeInt(arg0);
                        _data.writeString(pkg);
                        mRemote.transact(Stub.TRANSACTION_checkAccess, _data, _reply, Stub.NO_FLAGS);
                        _reply.readException();
                        _result = 0 != _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public final void subscribe(AgentSubscription subscription) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null subscription is sent as a lone 0 flag on a one-way call. The Stub
                    // then calls subscribe with null.
                    if (subscription != null) {
                        _data.writeInt(1);
                        subscription.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_subscribe, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final LogicHostStatus getHostStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LogicHostStatus _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHostStatus, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    // Flag 0 gives null. Otherwise LogicHostStatus.CREATOR rebuilds the status
                    // from the rest of the reply.
                    if (0 != _reply.readInt()) {
                        _result = LogicHostStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void dispatchAction(AgentAction action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (action != null) {
                        _data.writeInt(1);
                        action.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_dispatchAction, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent one-way with only the token, so the caller never learns whether or when
                    // release ran.
                    mRemote.transact(Stub.TRANSACTION_release, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final PendingIntent getIntent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PendingIntent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getIntent, _data, _reply, Stub.NO_FLAGS);
                    _reply.readException();
                    // Mirrors the Stub's write: flag 1 is followed by the parcelled PendingIntent,
                    // and flag 0 gives null.
                    if (0 != _reply.readInt()) {
                        _result = PendingIntent.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The unchecked cast to T is erased at run time, so the original throwable is thrown
             * as is, whatever its type. Declaring a RuntimeException return lets callers write
             * throw sneakyThrow(t) and satisfies the compiler that the method ends there.
             */
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

}
