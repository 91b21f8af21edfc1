/*
 * Defines a Binder IPC contract for a service offering data, display, settings,
 * listener-registration and file-descriptor operations, together with its server-side Stub and
 * client-side Proxy2. A client gets an instance from Stub.asInterface. In the service's own
 * process that is the Stub object itself; elsewhere it is a Proxy2 that writes the descriptor
 * token and then each call's arguments into a Parcel, sends them under a fixed transaction code
 * and decodes the reply. On the service side, onTransact checks the token, reads the arguments in
 * the same order, casts itself to P2000Service, calls the matching method, and writes an exception
 * header followed by the result. Both halves must agree on every code and on the exact order of
 * written values, which sometimes differs from the Java parameter order. Calls sent with the
 * one-way flag carry no reply.
 */
package com.elreto.diplus.safe;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.DisplayInfo;
import android.view.MotionEvent;
import android.view.Surface;

import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.logic.DisplayTopologySnapshot;
import com.elreto.diplus.logic.LogicDisplayState;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.performance.ProcessCpuSnapshot;
import com.elreto.diplus.service.AgentCallback;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.DisplayObserver;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.Tripaidl;

/**
 * Every method declares RemoteException because a call through Proxy2 can fail in transport. When
 * the instance is the local Stub, calls are plain Java calls with no parcelling at all.
 */
public interface DiplusDataService extends IInterface {
    /**
     * Sent as transaction 6 with the listener's binder, or a null binder for a null listener. The
     * int result is taken straight from the reply, so a caller served by this Stub receives -1
     * whatever the service's own registration returned.
     */
    int addListener(DiplusDataListener diplusDataListener) throws RemoteException;

    /**
     * Transaction 110, two-way with no result. The sink travels as its binder and is rewrapped on
     * the service side by EventSink.BaseEventSink.asInterface. removeSink uses transaction 111 and
     * sends the sink's binder in the same way.
     */
    void addSink(EventSink eventSink) throws RemoteException;

    /**
     * Transaction 99. The listener's binder is rewrapped on arrival by
     * SecondaryListener.BaseStatusListener.asInterface. removeStatusListener uses transaction 100
     * with the same encoding.
     */
    void addStatusListener(SecondaryListener secondaryListener) throws RemoteException;

    /**
     * Transaction 69. The array is written with writeStringArray and rebuilt with
     * createStringArray, so a null array reaches the service as null. The boolean comes back as an
     * int, and any nonzero value is read as true.
     */
    boolean applyAll(String[] strArr) throws RemoteException;

    /**
     * Transaction 109. The wire order matches the parameter order: the int, the float array, the
     * double array, then the flag as 1 or 0. Either array may be null and arrives as null.
     */
    boolean applyCalibration(int i, float[] fArr, double[] dArr, boolean z) throws RemoteException;

    /**
     * Transaction 68. Both strings go in parameter order, and the service's boolean comes back as
     * 1 or 0.
     */
    boolean applySetting(String str, String str2) throws RemoteException;

    /**
     * Transaction 88. The long is written before the typed array, which matches both the parameter
     * order and the read order in onTransact. The reply carries one string, which may be null.
     */
    String applySettings(long j, ChangeSettingItem[] changeSettingItemArr) throws RemoteException;

    /**
     * Transaction 81. A presence int precedes the descriptor: 1 followed by the descriptor, or 0
     * alone. A null argument therefore reaches the service as null, and the result is a 1/0
     * boolean.
     */
    boolean attachDescriptor(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    /**
     * Transaction 46. The array is written before the int even though the int is the first
     * parameter. onTransact reads them in that same order, so any change has to move both sides
     * together.
     */
    void attachDescriptors(int i, ParcelFileDescriptor[] parcelFileDescriptorArr) throws RemoteException;

    /**
     * Transaction 38 treats the surface as an in/out value. It is sent after a presence flag. When
     * the service side received a non-null surface it writes the surface back, and Proxy2 loads
     * that into the caller's Surface object with readFromParcel.
     */
    void attachSurface(int i, Surface surface) throws RemoteException;

    /**
     * Transaction 104. The int is written first, then the handler's binder, which onTransact wraps
     * with EventHandler.BaseEventHandler.asInterface. unbindHandler uses transaction 105 and sends
     * only the binder.
     */
    void bindHandler(int i, EventHandler eventHandler) throws RemoteException;

    /**
     * Transaction 61, sent one-way. Proxy2 returns as soon as the call is sent and reads no reply,
     * so an exception thrown by the service never reaches the caller.
     */
    void cancel(long j) throws RemoteException;

    /**
     * Transaction 79. The int is sent, then the string, and a 1/0 boolean comes back.
     */
    boolean checkAccess(int i, String str) throws RemoteException;

    /**
     * Transaction 53. The long is written first, then the four ints in parameter order, so the
     * wire order differs from the Java signature. This is why onTransact reads the long first and
     * passes it last.
     */
    void configureRegion(int i, int i2, int i3, int i4, long j) throws RemoteException;

    /**
     * Transaction 43. One string goes in and a 1/0 boolean comes out.
     */
    boolean containsKey(String str) throws RemoteException;

    /**
     * Transaction 37. The wire order is the first int, the second int, the surface (presence flag
     * plus parcel), then the third int, even though the Surface is the first parameter. The reply
     * holds the int result followed by the surface written back when one was sent.
     */
    int drawFrame(Surface surface, int i, int i2, int i3) throws RemoteException;

    /**
     * Transaction 50, two-way with no result. The event is preceded by a presence flag, so a null
     * event is carried as 0.
     */
    void dispatchTouchEvent(MotionEvent motionEvent) throws RemoteException;

    /**
     * Transaction 75. A string goes in and a string, possibly null, comes out.
     */
    String fetchValue(String str) throws RemoteException;

    /**
     * Transaction 5. The reply's presence flag is 0 when the service returned null; in that case
     * the proxy returns null instead of reading a parcel.
     */
    DiplusBYDData getData() throws RemoteException;

    /**
     * Transaction 108. The int and a 1/0 flag go out. The double array comes back through
     * writeDoubleArray and createDoubleArray, so a null array stays null.
     */
    double[] getCurve(int i, boolean z) throws RemoteException;

    /**
     * Transaction 72. onTransact always writes presence 1 followed by the state, so Proxy2 reads a
     * state object whenever the call succeeds.
     */
    LogicDisplayState getDisplayState() throws RemoteException;

    /**
     * Transaction 54, carrying the int argument. As with getDisplayState, the reply always carries
     * presence 1 followed by the DisplayInfo.
     */
    DisplayInfo getDisplayInfo(int i) throws RemoteException;

    /**
     * Transaction 64. It takes no arguments and returns one string.
     */
    String getDeviceInfo() throws RemoteException;

    /**
     * Transaction 122. The int result is passed through unchanged.
     */
    int getCount() throws RemoteException;

    /**
     * Transaction 71. An int goes in and a string comes out.
     */
    String getNameById(int i) throws RemoteException;

    /**
     * Transaction 78. An int goes in and a string comes out.
     */
    String getLabel(int i) throws RemoteException;

    /**
     * Transaction 90. As with getDisplayState, onTransact always writes presence 1 followed by the
     * status.
     */
    LogicHostStatus getHostStatus() throws RemoteException;

    /**
     * Transaction 80. It takes no arguments and returns a string.
     */
    String getStatusText() throws RemoteException;

    /**
     * Transaction 96. The reply always has presence 1 followed by the snapshot.
     */
    ProcessCpuSnapshot getCpuSnapshot() throws RemoteException;

    /**
     * Transaction 113. It takes no arguments and returns a string.
     */
    String getProfileName() throws RemoteException;

    /**
     * Transaction 86. A string goes in and a string comes out.
     */
    String getProperty(String str) throws RemoteException;

    /**
     * Transaction 70. It takes no arguments and returns a string.
     */
    String getSerial() throws RemoteException;

    /**
     * Transaction 123. The int result is passed through unchanged.
     */
    int getState() throws RemoteException;

    /**
     * Transaction 66. The reply always has presence 1 followed by the trip object.
     */
    Tripaidl getTrip() throws RemoteException;

    /**
     * Transaction 125. An int goes in and an int array comes out through writeIntArray and
     * createIntArray, which keep a null array as null.
     */
    int[] getModeList(int i) throws RemoteException;

    /**
     * Transaction 103. It uses the same encoding as getModeList: one int in, an int array out.
     */
    int[] getIndexList(int i) throws RemoteException;

    /**
     * Transaction 106. It takes no arguments and returns a float array, with null preserved.
     */
    float[] getMatrix() throws RemoteException;

    /**
     * Transaction 116. It takes no arguments and returns a string.
     */
    String getToken() throws RemoteException;

    /**
     * Transaction 27. The reply is a presence flag followed by the descriptor; the result is null
     * when the flag is 0.
     */
    ParcelFileDescriptor getYuv() throws RemoteException;

    /**
     * Transaction 58. The string is sent, then a 1/0 flag, and a string comes back.
     */
    String formatValue(String str, boolean z) throws RemoteException;

    /**
     * Transaction 89. The wire order is the string, then both longs, then the flag, so the string
     * goes first even though it is the third parameter.
     */
    void recordEvent(long j, long j2, String str, boolean z) throws RemoteException;

    /**
     * Transaction 65. The result is a 1/0 boolean.
     */
    boolean isConnected() throws RemoteException;

    /**
     * Transaction 60. The result is a 1/0 boolean.
     */
    boolean isEnabled() throws RemoteException;

    /**
     * Transaction 112. onTransact calls the service's isReady but always replies 1, so through
     * Proxy2 against this Stub the answer is always true.
     */
    boolean isReady() throws RemoteException;

    /**
     * Transaction 84. The result is a 1/0 boolean.
     */
    boolean isBusy() throws RemoteException;

    /**
     * Transaction 77. A string goes in and a string comes out.
     */
    String lookupValue(String str) throws RemoteException;

    /**
     * Transaction 41, two-way with no arguments; start uses transaction 2 in the same form.
     */
    void stop() throws RemoteException;

    /**
     * Transaction 7. It sends the listener's binder, or null, and returns no result.
     */
    void removeListener(DiplusDataListener diplusDataListener) throws RemoteException;

    /**
     * Transaction 111. It sends the sink's binder, or null, and returns no result.
     */
    void removeSink(EventSink eventSink) throws RemoteException;

    /**
     * Transaction 100. It sends the listener's binder, or null, and returns no result.
     */
    void removeStatusListener(SecondaryListener secondaryListener) throws RemoteException;

    /**
     * Transaction 126. A presence flag plus the descriptor go in, and a string comes out.
     */
    String readDescriptor(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    /**
     * Transaction 121, sent one-way. The callback's binder is wrapped on arrival by
     * AgentCallback.KplServiceStub.asInterface.
     */
    void registerAgent(AgentCallback agentCallback) throws RemoteException;

    /**
     * Transaction 101. The binder is wrapped on arrival by
     * ControlListener.BatteryReadCallback.asInterface. unregisterObserver uses transaction 102.
     */
    void registerObserver(ControlListener controlListener) throws RemoteException;

    /**
     * Transaction 114, one-way with no arguments.
     */
    void release() throws RemoteException;

    /**
     * Transaction 57. A string goes in and a string comes out.
     */
    String resolveName(String str) throws RemoteException;

    /**
     * Transaction 91, one-way with no arguments, so no exception from the service reaches the
     * caller.
     */
    void reset() throws RemoteException;

    /**
     * Transaction 94, one-way. The long is sent, then a 1/0 flag.
     */
    void scheduleUpdate(long j, boolean z) throws RemoteException;

    /**
     * Transaction 31. It sends one string and returns no result.
     */
    void selectSource(String str) throws RemoteException;

    /**
     * Transaction 28. A presence flag is sent, then the Intent; the service receives null when the
     * flag is 0.
     */
    void sendIntent(Intent intent) throws RemoteException;

    /**
     * Transaction 45. It sends one string and returns no result.
     */
    void setActiveProfile(String str) throws RemoteException;

    /**
     * Transaction 107. The int, the float array and a 1/0 flag go in parameter order, and a
     * boolean comes out.
     */
    boolean setMatrix(int i, float[] fArr, boolean z) throws RemoteException;

    /**
     * Transaction 44. The observer's binder is wrapped on arrival by
     * DisplayObserver.Stub.asInterface.
     */
    void setObserver(DisplayObserver displayObserver) throws RemoteException;

    /**
     * Transaction 95. A string goes in, and a descriptor comes out behind a presence flag.
     */
    ParcelFileDescriptor openFile(String str) throws RemoteException;

    /**
     * Transaction 67. The flag is written before the string even though it is the last parameter.
     * onTransact reads the int, the flag and the string in that order and reorders them for the
     * call.
     */
    boolean setOption(int i, String str, boolean z) throws RemoteException;

    /**
     * Transaction 83. A 1/0 flag goes in and a 1/0 boolean comes out.
     */
    boolean setPowerSave(boolean z) throws RemoteException;

    /**
     * Transaction 119, one-way. The long is sent, then a 1/0 flag.
     */
    void setPowerState(long j, boolean z) throws RemoteException;

    /**
     * Transaction 118, one-way, carrying one long.
     */
    void setRefreshInterval(long j) throws RemoteException;

    /**
     * Transaction 49. It sends two ints and returns no result.
     */
    void setSegment(int i, int i2) throws RemoteException;

    /**
     * Transaction 47. The binder is wrapped on arrival with IMainService.Stub.asInterface.
     */
    void setStateListener(IMainService iMainService) throws RemoteException;

    /**
     * Transaction 52. It sends three ints in parameter order and returns no result.
     */
    void setTiming(int i, int i2, int i3) throws RemoteException;

    /**
     * Transaction 2, two-way with no arguments and no result.
     */
    void start() throws RemoteException;

    /**
     * Transaction 56, one-way. A presence flag is sent, then the batch.
     */
    void pushSignals(AgentSignalBatch agentSignalBatch) throws RemoteException;

    /**
     * Transaction 115, one-way. The string is written before the task's binder even though the
     * task is the first parameter. onTransact reads them in the same order and wraps the binder
     * with AdbSetupTask.LayoutItem.asInterface.
     */
    void subscribe(AdbSetupTask adbSetupTask, String str) throws RemoteException;

    /**
     * Transaction 97. The int, long and string go in parameter order, and an int comes out.
     */
    int submitTask(int i, long j, String str) throws RemoteException;

    /**
     * Transaction 59. A string goes in and a string comes out.
     */
    String translateKey(String str) throws RemoteException;

    /**
     * Transaction 105. Only the handler's binder is sent.
     */
    void unbindHandler(EventHandler eventHandler) throws RemoteException;

    /**
     * Transaction 102. Only the listener's binder is sent.
     */
    void unregisterObserver(ControlListener controlListener) throws RemoteException;

    /**
     * Transaction 76. The wire order is the first int, the long, then the second int. onTransact
     * reads them that way and passes them back in parameter order.
     */
    String queryCached(int i, int i2, long j) throws RemoteException;

    /**
     * Transaction 98. The wire order is the first int, both longs, then the second int.
     */
    String queryRange(int i, int i2, long j, long j2) throws RemoteException;

    /**
     * Transaction 92, one-way. A presence flag is sent, then the snapshot.
     */
    void updateTopology(DisplayTopologySnapshot displayTopologySnapshot) throws RemoteException;

    /**
     * Transaction 62. A typed array goes in and a string comes out. writeTypedArray writes a null
     * array as length -1, and createTypedArray recreates it as null.
     */
    String writeSettings(ChangeSettingItem[] changeSettingItemArr) throws RemoteException;

    /**
     * Transaction 117. A long goes in, and a descriptor comes out behind a presence flag.
     */
    ParcelFileDescriptor openStream(long j) throws RemoteException;

    /**
     * Transaction 87. It sends two strings and returns a 1/0 boolean.
     */
    boolean verifySetting(String str, String str2) throws RemoteException;

    /**
     * The server half of the contract. onTransact casts this to P2000Service before every handled
     * call, so only a P2000Service instance can serve transactions; any other subclass would throw
     * ClassCastException on the first handled code.
     */
    public static abstract class Stub extends Binder implements DiplusDataService {
        /**
         * Its value is 0. It is used only in Proxy2, assigned to a discarded local when transact
         * returns false, and is never passed to a Binder call.
         */
        public static final int FLAG_NONE = 0;

        /**
         * attachInterface records this object under the descriptor string. As a result
         * queryLocalInterface on this binder returns it, and asInterface in the same process hands
         * back the object itself rather than a proxy.
         */
        public Stub() {
            attachInterface(this, "com.elreto.diplus.byd.IDiplusDataService");
        }

        /**
         * Turns a binder into the interface. A null binder gives null, a same-process Stub is
         * returned directly, and any other binder is wrapped in a new Proxy2 that marshals every
         * call.
         */
        public static DiplusDataService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.elreto.diplus.byd.IDiplusDataService");
            // The instanceof test covers a local interface registered under the same descriptor by
            // a class that does not implement this interface; such a binder is wrapped in a proxy
            // instead of being cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof DiplusDataService)) {
                return new Proxy2(iBinder);
            }
            return (DiplusDataService) queryLocalInterface;
        }

        /**
         * The Stub is its own binder, so sending it in a parcel passes this very object to the
         * other process.
         */
        @Override
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case follows one shape. enforceInterface checks the token written by the
         * caller's writeInterfaceToken and throws SecurityException on a mismatch. The arguments
         * are read in exactly the order the sender wrote them, the P2000Service method runs, then
         * writeNoException and the result go into reply. Java evaluates call arguments left to
         * right, so nested read calls consume the parcel in parameter order. An exception from the
         * service method leaves before writeNoException, and Binder reports it to a two-way
         * caller.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code is handled in the final else branch by handleReservedCommand, after the
            // descriptor check.
            if (code != 16777115) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered in the else
                // branch further down.
                if (code != 1598968902) {
                    // These nullable locals hold parcelables that are decoded behind a presence
                    // flag; they stay null when the sender wrote 0.
                    Surface surface = null;
                    MotionEvent motionEvent = null;
                    Intent intent = null;
                    ParcelFileDescriptor parcelFileDescriptor2 = null;
                    AgentSignalBatch agentSignalBatch = null;
                    DisplayTopologySnapshot displayTopologySnapshot = null;
                    switch (code) {
                        // Codes 2 and 41 drive start and stop. They take no arguments and reply
                        // with only the exception header.
                        case 2:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).start();
                            reply.writeNoException();
                            return true;
                        // Codes 3, 4, 8, 9, 11 to 13 and 19 to 22 call argument-less P2000Service
                        // methods that are not part of this interface. Proxy2 has no method that
                        // sends these codes.
                        case 3:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand3();
                            reply.writeNoException();
                            return true;
                        case 4:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand4();
                            reply.writeNoException();
                            return true;
                        // A null result is sent as presence 0 alone. Otherwise writeToParcel
                        // receives flag 1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks
                        // the object as a return value.
                        case 5:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            DiplusBYDData bydData = ((P2000Service) this).getData();
                            reply.writeNoException();
                            if (bydData != null) {
                                reply.writeInt(1);
                                bydData.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        // The listener arrives as a raw binder and is wrapped by
                        // DiplusDataListener.DiplusDataListenerStub.asInterface. A null binder
                        // gives a null listener, and a same-process binder gives back the caller's
                        // own object.
                        case 6:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            DiplusDataListener asInterface = DiplusDataListener.DiplusDataListenerStub.asInterface(data.readStrongBinder());
                            ((P2000Service) this).addListener(asInterface);
                            reply.writeNoException();
                            // The registration result is not forwarded; the reply is always -1.
                            reply.writeInt(-1);
                            return true;
                        case 7:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            DiplusDataListener asInterface2 = DiplusDataListener.DiplusDataListenerStub.asInterface(data.readStrongBinder());
                            ((P2000Service) this).removeListener(asInterface2);
                            reply.writeNoException();
                            return true;
                        case 8:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand8();
                            reply.writeNoException();
                            return true;
                        case 9:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand9();
                            reply.writeNoException();
                            return true;
                        // Four ints are read and passed in the same order. The reply carries
                        // nothing beyond the exception header.
                        case 10:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand10(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                            reply.writeNoException();
                            return true;
                        case 11:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand11();
                            reply.writeNoException();
                            return true;
                        case 12:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand12();
                            reply.writeNoException();
                            return true;
                        case 13:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand13();
                            reply.writeNoException();
                            return true;
                        case 14:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand14(data.readInt(), data.readInt());
                            reply.writeNoException();
                            return true;
                        // Codes 14 and 15 each read two ints, and codes 16, 17, 33, 34 and 55 each
                        // read one int. None of them returns a result.
                        case 15:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand15(data.readInt(), data.readInt());
                            reply.writeNoException();
                            return true;
                        case 16:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand16(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 17:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand17(data.readInt());
                            reply.writeNoException();
                            return true;
                        // Booleans travel as ints, and any nonzero value means true, so a sender
                        // writing 1 or 7 both produce true here.
                        case 18:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand18(data.readInt() != 0);
                            reply.writeNoException();
                            return true;
                        case 19:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand19();
                            reply.writeNoException();
                            return true;
                        case 20:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand20();
                            reply.writeNoException();
                            return true;
                        case 21:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand21();
                            reply.writeNoException();
                            return true;
                        case 22:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand22();
                            reply.writeNoException();
                            return true;
                        case 23:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand23(data.readInt() != 0);
                            reply.writeNoException();
                            return true;
                        // The boolean result is written as 1 or 0, and the receiving side turns it
                        // back into a boolean with a != 0 test.
                        case 24:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean result24 = ((P2000Service) this).handleCommand24(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(result24 ? 1 : 0);
                            return true;
                        case 25:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean result25 = ((P2000Service) this).handleCommand25(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(result25 ? 1 : 0);
                            return true;
                        // The int result goes back unchanged after the exception header.
                        case 26:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int result26 = ((P2000Service) this).handleCommand26();
                            reply.writeNoException();
                            reply.writeInt(result26);
                            return true;
                        // getYuv may return null; the presence flag lets the caller tell null from
                        // a descriptor. Writing a ParcelFileDescriptor with flag 1 closes it on
                        // this side once it is parcelled, so the object the service returned is no
                        // longer usable afterwards.
                        case 27:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ParcelFileDescriptor yuv = ((P2000Service) this).getYuv();
                            reply.writeNoException();
                            if (yuv != null) {
                                reply.writeInt(1);
                                yuv.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        // A presence int of 0 leaves intent null; otherwise Intent.CREATOR
                        // rebuilds the Intent from the bytes that follow.
                        case 28:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            if (data.readInt() != 0) {
                                intent = Intent.CREATOR.createFromParcel(data);
                            }
                            ((P2000Service) this).sendIntent(intent);
                            reply.writeNoException();
                            return true;
                        // Nine values are read in the order string, int, string, four ints, float,
                        // int, and are passed in that same order; the int result is written back.
                        case 29:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int result29 = ((P2000Service) this).handleCommand29(data.readString(), data.readInt(), data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readFloat(), data.readInt());
                            reply.writeNoException();
                            reply.writeInt(result29);
                            return true;
                        case 30:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean result30 = ((P2000Service) this).handleCommand30(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(result30 ? 1 : 0);
                            return true;
                        case 31:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).selectSource(data.readString());
                            reply.writeNoException();
                            return true;
                        case 32:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand32(data.readInt() != 0);
                            reply.writeNoException();
                            return true;
                        case 33:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand33(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 34:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand34(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 35:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            // The argument is read and ignored.
                            data.readString();
                            reply.writeNoException();
                            return true;
                        case 36:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand36(data.readInt(), data.readInt(), data.readInt() != 0);
                            reply.writeNoException();
                            return true;
                        // The surface is an in/out argument. The two ints are read first, then the
                        // surface if its presence flag is nonzero, then a third int. After
                        // drawFrame, reply holds the int result and then the surface, written with
                        // flag 1 so the caller can refresh its own Surface object. A null surface
                        // is echoed as presence 0.
                        case 37:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int width = data.readInt();
                            int height = data.readInt();
                            if (data.readInt() != 0) {
                                surface = Surface.CREATOR.createFromParcel(data);
                            }
                            int drawFrame = ((P2000Service) this).drawFrame(surface, width, height, data.readInt());
                            reply.writeNoException();
                            reply.writeInt(drawFrame);
                            if (surface != null) {
                                reply.writeInt(1);
                                surface.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        // Uses the same in/out handling as code 37, except that no int result
                        // precedes the echoed surface.
                        case 38:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int readInt = data.readInt();
                            if (data.readInt() != 0) {
                                surface = Surface.CREATOR.createFromParcel(data);
                            }
                            ((P2000Service) this).attachSurface(readInt, surface);
                            reply.writeNoException();
                            if (surface != null) {
                                reply.writeInt(1);
                                surface.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        // Code 39 reads an int and then a flag, and returns no result.
                        case 39:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand39(data.readInt(), data.readInt() != 0);
                            reply.writeNoException();
                            return true;
                        // handleCommand40 returns nothing here, yet the reply carries a fixed 1
                        // after the exception header.
                        case 40:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand40(data.readInt(), data.readInt());
                            reply.writeNoException();
                            reply.writeInt(1);
                            return true;
                        case 41:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).stop();
                            reply.writeNoException();
                            return true;
                        case 42:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int result42 = ((P2000Service) this).handleCommand42(data.readInt(), data.readString());
                            reply.writeNoException();
                            reply.writeInt(result42);
                            return true;
                        case 43:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean containsKey = ((P2000Service) this).containsKey(data.readString());
                            reply.writeNoException();
                            reply.writeInt(containsKey ? 1 : 0);
                            return true;
                        // The observer's binder is wrapped with DisplayObserver.Stub.asInterface
                        // before the call.
                        case 44:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).setObserver(DisplayObserver.Stub.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        case 45:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).setActiveProfile(data.readString());
                            reply.writeNoException();
                            return true;
                        // The typed array comes first on the wire and the int second, matching
                        // Proxy2.attachDescriptors. The braces scope these local names so that
                        // later cases can reuse them.
                        case 46: {
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ParcelFileDescriptor[] descriptors = data.createTypedArray(ParcelFileDescriptor.CREATOR);
                            int first = data.readInt();
                            ((P2000Service) this).attachDescriptors(first, descriptors);
                            reply.writeNoException();
                            return true;
                        }
                        case 47:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).setStateListener(IMainService.Stub.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        // Four ints precede the string on the wire, but the string is passed first
                        // to handleCommand48.
                        case 48: {
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int first = data.readInt();
                            int second = data.readInt();
                            int third = data.readInt();
                            int fourth = data.readInt();
                            String text = data.readString();
                            boolean result48 = ((P2000Service) this).handleCommand48(text, first, second, third, fourth);
                            reply.writeNoException();
                            reply.writeInt(result48 ? 1 : 0);
                            return true;
                        }
                        case 49:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).setSegment(data.readInt(), data.readInt());
                            reply.writeNoException();
                            return true;
                        case 50:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            if (data.readInt() != 0) {
                                motionEvent = MotionEvent.CREATOR.createFromParcel(data);
                            }
                            ((P2000Service) this).dispatchTouchEvent(motionEvent);
                            reply.writeNoException();
                            return true;
                        case 51:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int result51 = ((P2000Service) this).handleCommand51(data.readInt(), data.readInt(), data.readInt());
                            reply.writeNoException();
                            reply.writeInt(result51);
                            return true;
                        case 52:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).setTiming(data.readInt(), data.readInt(), data.readInt());
                            reply.writeNoException();
                            return true;
                        // The long is read first and passed last, mirroring the write order in
                        // Proxy2.configureRegion.
                        case 53: {
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            long longValue = data.readLong();
                            int first = data.readInt();
                            int second = data.readInt();
                            int third = data.readInt();
                            int fourth = data.readInt();
                            ((P2000Service) this).configureRegion(first, second, third, fourth, longValue);
                            reply.writeNoException();
                            return true;
                        }
                        // Presence is written as 1 unconditionally, so the caller always goes on
                        // to read a DisplayInfo.
                        case 54:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            DisplayInfo displayInfo = ((P2000Service) this).getDisplayInfo(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(1);
                            displayInfo.writeToParcel(reply, 1);
                            return true;
                        case 55:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand55(data.readInt());
                            reply.writeNoException();
                            return true;
                        // This is a one-way call: the caller sent FLAG_ONEWAY with no reply
                        // parcel, so nothing is written to reply.
                        case 56:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            if (data.readInt() != 0) {
                                agentSignalBatch = AgentSignalBatch.CREATOR.createFromParcel(data);
                            }
                            ((P2000Service) this).pushSignals(agentSignalBatch);
                            return true;
                        case 57:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String resolveName = ((P2000Service) this).resolveName(data.readString());
                            reply.writeNoException();
                            reply.writeString(resolveName);
                            return true;
                        case 58:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String formatValue = ((P2000Service) this).formatValue(data.readString(), data.readInt() != 0);
                            reply.writeNoException();
                            reply.writeString(formatValue);
                            return true;
                        case 59:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String translateKey = ((P2000Service) this).translateKey(data.readString());
                            reply.writeNoException();
                            reply.writeString(translateKey);
                            return true;
                        case 60:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean isEnabled = ((P2000Service) this).isEnabled();
                            reply.writeNoException();
                            reply.writeInt(isEnabled ? 1 : 0);
                            return true;
                        // One-way like code 56; the long is read and nothing is written back.
                        case 61:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).cancel(data.readLong());
                            return true;
                        case 62:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            // createTypedArray returns null for a length of -1, so a null array
                            // sent by Proxy2.writeSettings reaches the service as null.
                            String writeSettings = ((P2000Service) this).writeSettings(data.createTypedArray(ChangeSettingItem.CREATOR));
                            reply.writeNoException();
                            reply.writeString(writeSettings);
                            return true;
                        case 63:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            // The argument is read and ignored; the reply is always 0.
                            data.readInt();
                            ((P2000Service) this).handleCommand63();
                            reply.writeNoException();
                            reply.writeInt(0);
                            return true;
                        case 64:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String deviceInfo = ((P2000Service) this).getDeviceInfo();
                            reply.writeNoException();
                            reply.writeString(deviceInfo);
                            return true;
                        case 65:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean isConnected = ((P2000Service) this).isConnected();
                            reply.writeNoException();
                            reply.writeInt(isConnected ? 1 : 0);
                            return true;
                        case 66:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            // Presence 1 is written unconditionally before the trip object.
                            Tripaidl tripaidl = ((P2000Service) this).getTrip();
                            reply.writeNoException();
                            reply.writeInt(1);
                            tripaidl.writeToParcel(reply, 1);
                            return true;
                        // The read order is int, flag, string; the call passes the string before
                        // the flag.
                        case 67: {
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int first = data.readInt();
                            boolean flag = data.readInt() != 0;
                            String text = data.readString();
                            boolean option = ((P2000Service) this).setOption(first, text, flag);
                            reply.writeNoException();
                            reply.writeInt(option ? 1 : 0);
                            return true;
                        }
                        case 68:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean applySetting = ((P2000Service) this).applySetting(data.readString(), data.readString());
                            reply.writeNoException();
                            reply.writeInt(applySetting ? 1 : 0);
                            return true;
                        case 69:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean applyAll = ((P2000Service) this).applyAll(data.createStringArray());
                            reply.writeNoException();
                            reply.writeInt(applyAll ? 1 : 0);
                            return true;
                        case 70:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String serial = ((P2000Service) this).getSerial();
                            reply.writeNoException();
                            reply.writeString(serial);
                            return true;
                        case 71:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String nameById = ((P2000Service) this).getNameById(data.readInt());
                            reply.writeNoException();
                            reply.writeString(nameById);
                            return true;
                        case 72:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            LogicDisplayState displayState = ((P2000Service) this).getDisplayState();
                            reply.writeNoException();
                            reply.writeInt(1);
                            displayState.writeToParcel(reply, 1);
                            return true;
                        case 73:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean result73 = ((P2000Service) this).handleCommand73(data.readString());
                            reply.writeNoException();
                            reply.writeInt(result73 ? 1 : 0);
                            return true;
                        // Code 74 reads an int and then a long and writes no reply, the same
                        // pattern the one-way codes use.
                        case 74:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand74(data.readInt(), data.readLong());
                            return true;
                        case 75:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String fetchValue = ((P2000Service) this).fetchValue(data.readString());
                            reply.writeNoException();
                            reply.writeString(fetchValue);
                            return true;
                        // The read order is int, long, int; queryCached receives them as the first
                        // int, the second int, then the long.
                        case 76: {
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int first = data.readInt();
                            long longValue = data.readLong();
                            int second = data.readInt();
                            String queryCached = ((P2000Service) this).queryCached(first, second, longValue);
                            reply.writeNoException();
                            reply.writeString(queryCached);
                            return true;
                        }
                        case 77:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String lookupValue = ((P2000Service) this).lookupValue(data.readString());
                            reply.writeNoException();
                            reply.writeString(lookupValue);
                            return true;
                        case 78:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String label = ((P2000Service) this).getLabel(data.readInt());
                            reply.writeNoException();
                            reply.writeString(label);
                            return true;
                        case 79:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean checkAccess = ((P2000Service) this).checkAccess(data.readInt(), data.readString());
                            reply.writeNoException();
                            reply.writeInt(checkAccess ? 1 : 0);
                            return true;
                        case 80:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String statusText = ((P2000Service) this).getStatusText();
                            reply.writeNoException();
                            reply.writeString(statusText);
                            return true;
                        // A presence flag of 0 leaves the descriptor null.
                        case 81:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            if (data.readInt() != 0) {
                                parcelFileDescriptor2 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                            }
                            boolean attached = ((P2000Service) this).attachDescriptor(parcelFileDescriptor2);
                            reply.writeNoException();
                            reply.writeInt(attached ? 1 : 0);
                            return true;
                        // As with getYuv, a returned descriptor is written with flag 1, which
                        // closes it on this side after it is parcelled.
                        case 82:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ParcelFileDescriptor result82 = ((P2000Service) this).handleCommand82(data.readString());
                            reply.writeNoException();
                            if (result82 != null) {
                                reply.writeInt(1);
                                result82.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case 83:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean powerSave = ((P2000Service) this).setPowerSave(data.readInt() != 0);
                            reply.writeNoException();
                            reply.writeInt(powerSave ? 1 : 0);
                            return true;
                        case 84:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean isBusy = ((P2000Service) this).isBusy();
                            reply.writeNoException();
                            reply.writeInt(isBusy ? 1 : 0);
                            return true;
                        case 85:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean result85 = ((P2000Service) this).handleCommand85();
                            reply.writeNoException();
                            reply.writeInt(result85 ? 1 : 0);
                            return true;
                        case 86:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String property = ((P2000Service) this).getProperty(data.readString());
                            reply.writeNoException();
                            reply.writeString(property);
                            return true;
                        case 87:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean verifySetting = ((P2000Service) this).verifySetting(data.readString(), data.readString());
                            reply.writeNoException();
                            reply.writeInt(verifySetting ? 1 : 0);
                            return true;
                        case 88:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String applySettings = ((P2000Service) this).applySettings(data.readLong(), data.createTypedArray(ChangeSettingItem.CREATOR));
                            reply.writeNoException();
                            reply.writeString(applySettings);
                            return true;
                        // The string is first on the wire but third in the call; the two longs
                        // keep their order.
                        case 89: {
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String text = data.readString();
                            long firstLong = data.readLong();
                            long secondLong = data.readLong();
                            boolean flag = data.readInt() != 0;
                            ((P2000Service) this).recordEvent(firstLong, secondLong, text, flag);
                            reply.writeNoException();
                            return true;
                        }
                        // Presence 1 is always written before the status object.
                        case 90:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            LogicHostStatus hostStatus = ((P2000Service) this).getHostStatus();
                            reply.writeNoException();
                            reply.writeInt(1);
                            hostStatus.writeToParcel(reply, 1);
                            return true;
                        // Codes 56, 61, 91, 92, 94, 114, 115, 118, 119 and 121 are the calls
                        // Proxy2 sends with the one-way flag. None of these cases writes to reply.
                        case 91:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).reset();
                            return true;
                        case 92:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            if (data.readInt() != 0) {
                                displayTopologySnapshot = DisplayTopologySnapshot.CREATOR.createFromParcel(data);
                            }
                            ((P2000Service) this).updateTopology(displayTopologySnapshot);
                            return true;
                        case 93:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean result93 = ((P2000Service) this).handleCommand93(data.readInt() != 0);
                            reply.writeNoException();
                            reply.writeInt(result93 ? 1 : 0);
                            return true;
                        case 94:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).scheduleUpdate(data.readLong(), data.readInt() != 0);
                            return true;
                        case 95:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ParcelFileDescriptor openFile = ((P2000Service) this).openFile(data.readString());
                            reply.writeNoException();
                            if (openFile != null) {
                                reply.writeInt(1);
                                openFile.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        // Presence 1 is always written before the snapshot.
                        case 96:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ProcessCpuSnapshot cpuSnapshot = ((P2000Service) this).getCpuSnapshot();
                            reply.writeNoException();
                            reply.writeInt(1);
                            cpuSnapshot.writeToParcel(reply, 1);
                            return true;
                        case 97:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int submitTask = ((P2000Service) this).submitTask(data.readInt(), data.readLong(), data.readString());
                            reply.writeNoException();
                            reply.writeInt(submitTask);
                            return true;
                        // The read order is int, long, long, int; the second int moves to second
                        // position in the call.
                        case 98: {
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int first = data.readInt();
                            long firstLong = data.readLong();
                            long secondLong = data.readLong();
                            int second = data.readInt();
                            String queryRange = ((P2000Service) this).queryRange(first, second, firstLong, secondLong);
                            reply.writeNoException();
                            reply.writeString(queryRange);
                            return true;
                        }
                        // Status listeners are wrapped with
                        // SecondaryListener.BaseStatusListener.asInterface, and codes 99 and 100
                        // decode the binder identically.
                        case 99:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).addStatusListener(SecondaryListener.BaseStatusListener.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        case 100:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).removeStatusListener(SecondaryListener.BaseStatusListener.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        // Codes 101 and 102 wrap the binder with
                        // ControlListener.BatteryReadCallback.asInterface.
                        case 101:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).registerObserver(ControlListener.BatteryReadCallback.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        case 102:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).unregisterObserver(ControlListener.BatteryReadCallback.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        // writeIntArray writes -1 for a null array, which createIntArray on the
                        // caller's side turns back into null.
                        case 103:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int[] indexList = ((P2000Service) this).getIndexList(data.readInt());
                            reply.writeNoException();
                            reply.writeIntArray(indexList);
                            return true;
                        // The int is read before the binder, matching Proxy2.bindHandler.
                        case 104:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).bindHandler(data.readInt(), EventHandler.BaseEventHandler.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        case 105:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).unbindHandler(EventHandler.BaseEventHandler.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        case 106:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            float[] matrix = ((P2000Service) this).getMatrix();
                            reply.writeNoException();
                            reply.writeFloatArray(matrix);
                            return true;
                        // The read order is int, float array, flag.
                        case 107:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean matrix2 = ((P2000Service) this).setMatrix(data.readInt(), data.createFloatArray(), data.readInt() != 0);
                            reply.writeNoException();
                            reply.writeInt(matrix2 ? 1 : 0);
                            return true;
                        case 108:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            double[] curve = ((P2000Service) this).getCurve(data.readInt(), data.readInt() != 0);
                            reply.writeNoException();
                            reply.writeDoubleArray(curve);
                            return true;
                        // The read order is int, float array, double array, flag, and either array
                        // may arrive as null.
                        case 109:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            boolean applyCalibration = ((P2000Service) this).applyCalibration(data.readInt(), data.createFloatArray(), data.createDoubleArray(), data.readInt() != 0);
                            reply.writeNoException();
                            reply.writeInt(applyCalibration ? 1 : 0);
                            return true;
                        case 110:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).addSink(EventSink.BaseEventSink.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        case 111:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).removeSink(EventSink.BaseEventSink.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        case 112:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            // The result is ignored; the reply is always 1.
                            ((P2000Service) this).isReady();
                            reply.writeNoException();
                            reply.writeInt(1);
                            return true;
                        case 113:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String profileName = ((P2000Service) this).getProfileName();
                            reply.writeNoException();
                            reply.writeString(profileName);
                            return true;
                        // A one-way release; nothing is written back.
                        case 114:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).release();
                            return true;
                        // The string comes first, then the task's binder, which is wrapped by
                        // AdbSetupTask.LayoutItem.asInterface.
                        case 115: {
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String text = data.readString();
                            AdbSetupTask task = AdbSetupTask.LayoutItem.asInterface(data.readStrongBinder());
                            ((P2000Service) this).subscribe(task, text);
                            return true;
                        }
                        case 116:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String token = ((P2000Service) this).getToken();
                            reply.writeNoException();
                            reply.writeString(token);
                            return true;
                        // The descriptor from openStream is written with flag 1, like the other
                        // returned descriptors.
                        case 117:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ParcelFileDescriptor openStream = ((P2000Service) this).openStream(data.readLong());
                            reply.writeNoException();
                            if (openStream != null) {
                                reply.writeInt(1);
                                openStream.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        case 118:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).setRefreshInterval(data.readLong());
                            return true;
                        case 119:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).setPowerState(data.readLong(), data.readInt() != 0);
                            return true;
                        // Code 120 writes no reply.
                        case 120:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).handleCommand120();
                            return true;
                        // The agent's binder is wrapped by
                        // AgentCallback.KplServiceStub.asInterface; the call is one-way, so there
                        // is no reply.
                        case 121:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            ((P2000Service) this).registerAgent(AgentCallback.KplServiceStub.asInterface(data.readStrongBinder()));
                            return true;
                        case 122:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int count = ((P2000Service) this).getCount();
                            reply.writeNoException();
                            reply.writeInt(count);
                            return true;
                        case 123:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int state = ((P2000Service) this).getState();
                            reply.writeNoException();
                            reply.writeInt(state);
                            return true;
                        // Code 124 passes one int to handleCommand124 and returns its int result.
                        case 124:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int result124 = ((P2000Service) this).handleCommand124(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(result124);
                            return true;
                        case 125:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            int[] modeList = ((P2000Service) this).getModeList(data.readInt());
                            reply.writeNoException();
                            reply.writeIntArray(modeList);
                            return true;
                        // The presence test is inline: a flag of 0 passes null to readDescriptor.
                        case 126:
                            data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                            String readDescriptor = ((P2000Service) this).readDescriptor(data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null);
                            reply.writeNoException();
                            reply.writeString(readDescriptor);
                            return true;
                        // Codes not listed here go to Binder.onTransact, which handles the
                        // framework's own codes and returns false for the rest; the sender's
                        // transact then sees false.
                        default:
                            return super.onTransact(code, data, reply, flags);
                    }
                } else {
                    // The descriptor query is answered without enforceInterface or an exception
                    // header; the reply is just the descriptor string.
                    reply.writeString("com.elreto.diplus.byd.IDiplusDataService");
                    return true;
                }
            } else {
                // Unlike INTERFACE_TRANSACTION, this code requires the descriptor token before
                // handleReservedCommand runs.
                data.enforceInterface("com.elreto.diplus.byd.IDiplusDataService");
                ((P2000Service) this).handleReservedCommand();
                reply.writeNoException();
                return true;
            }
        }

        /**
         * The client half, which wraps a remote binder. Each method takes parcels from the pool
         * with Parcel.obtain, writes the descriptor token and then the arguments in the order
         * onTransact reads them, and transacts under the method's fixed code. For two-way calls it
         * then calls readException before reading the result. The finally block recycles the
         * parcels whether or not the call throws, and a parcel must not be touched after recycle.
         */
        public static final class Proxy2 implements DiplusDataService {
            /**
             * The binder that every call is sent to. asBinder returns it, so passing a Proxy2
             * onward sends the original remote binder.
             */
            public final IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Transaction 2 carries only the token. The flag argument 0 makes it two-way, so the
             * calling thread blocks until the service replies.
             */
            @Override
            public final void start() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    // transact returns false when the remote did not handle the code. This branch
                    // only assigns a discarded local, so execution continues to readException
                    // either way.
                    if (!this.remote.transact(2, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    // readException consumes the header written by writeNoException, or rethrows
                    // an exception the service side reported; it must come before any read of the
                    // result.
                    obtain2.readException();
                } finally {
                    // The reply parcel is recycled first, then the data parcel, and both go back
                    // to the pool.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The reply is a presence int followed, when it is nonzero, by the object rebuilt
             * through its CREATOR; a 0 yields null.
             */
            @Override
            public final DiplusBYDData getData() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(5, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? DiplusBYDData.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Returns the int from the reply, and against this Stub that int is the fixed -1,
             * never the service's own return value.
             */
            @Override
            public final int addListener(DiplusDataListener diplusDataListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    // A null listener is sent as a null binder; otherwise asBinder supplies the
                    // binder that the service side will wrap.
                    obtain.writeStrongBinder(diplusDataListener != null ? diplusDataListener.asBinder() : null);
                    if (!this.remote.transact(6, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Transaction 7 uses the same binder encoding as addListener but reads no result after
             * the exception header.
             */
            @Override
            public final void removeListener(DiplusDataListener diplusDataListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(diplusDataListener != null ? diplusDataListener.asBinder() : null);
                    if (!this.remote.transact(7, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The reply carries a presence flag and, when it is set, a file descriptor that Binder
             * delivers into this process. The returned object owns that descriptor, so closing it
             * is left to the caller.
             */
            @Override
            public final ParcelFileDescriptor getYuv() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(27, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The Intent is written with flags 0 after a presence int; null is encoded as presence
             * 0 alone.
             */
            @Override
            public final void sendIntent(Intent intent) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (intent != null) {
                        obtain.writeInt(1);
                        intent.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(28, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * A null string is written as null and read back as null by readString in onTransact.
             */
            @Override
            public final void selectSource(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(31, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Writes the two ints, the surface behind a presence flag, then the third int,
             * matching onTransact's reads for code 37. After the call the int result is read
             * first, then the echoed surface.
             */
            @Override
            public final int drawFrame(Surface surface, int i, int i2, int i3) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    if (surface != null) {
                        obtain.writeInt(1);
                        surface.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeInt(i3);
                    if (!this.remote.transact(37, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    int readInt = obtain2.readInt();
                    // A nonzero flag means the service echoed the surface, and readFromParcel
                    // loads it into the caller's existing Surface object instead of creating a new
                    // one. When a null surface was sent the service echoes presence 0, so this
                    // branch is skipped.
                    if (obtain2.readInt() != 0) {
                        surface.readFromParcel(obtain2);
                    }
                    return readInt;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Uses the same in/out encoding as drawFrame, under code 38 and without a result int.
             */
            @Override
            public final void attachSurface(int i, Surface surface) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    if (surface != null) {
                        obtain.writeInt(1);
                        surface.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(38, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        surface.readFromParcel(obtain2);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Transaction 41, two-way, so it returns only once the service's stop has run or
             * thrown.
             */
            @Override
            public final void stop() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(41, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The result defaults to false and becomes true only when the reply int is nonzero.
             */
            @Override
            public final boolean containsKey(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(43, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The observer's binder, or null, is the only argument.
             */
            @Override
            public final void setObserver(DisplayObserver displayObserver) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(displayObserver != null ? displayObserver.asBinder() : null);
                    if (!this.remote.transact(44, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void setActiveProfile(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(45, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * writeTypedArray writes each element behind its own presence marker and writes a null
             * array as -1; the int follows the array.
             */
            @Override
            public final void attachDescriptors(int i, ParcelFileDescriptor[] parcelFileDescriptorArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeTypedArray(parcelFileDescriptorArr, 0);
                    obtain.writeInt(i);
                    if (!this.remote.transact(46, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The listener's binder, or null, is the only argument.
             */
            @Override
            public final void setStateListener(IMainService iMainService) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(iMainService != null ? iMainService.asBinder() : null);
                    if (!this.remote.transact(47, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void setSegment(int i, int i2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    if (!this.remote.transact(49, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The event is written with flags 0 after a presence int, and the call is two-way with
             * no result.
             */
            @Override
            public final void dispatchTouchEvent(MotionEvent motionEvent) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (motionEvent != null) {
                        obtain.writeInt(1);
                        motionEvent.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(50, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void setTiming(int i, int i2, int i3) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeInt(i3);
                    if (!this.remote.transact(52, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The long is written ahead of the ints because onTransact reads it first for code 53.
             */
            @Override
            public final void configureRegion(int i, int i2, int i3, int i4, long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeLong(j);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeInt(i3);
                    obtain.writeInt(i4);
                    if (!this.remote.transact(53, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The presence test guards the read, although this Stub always sends 1 for code 54.
             */
            @Override
            public final DisplayInfo getDisplayInfo(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    if (!this.remote.transact(54, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? DisplayInfo.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * A one-way call: only the data parcel is obtained, transact gets a null reply and
             * flag 1 (IBinder.FLAG_ONEWAY), and no readException follows, so failures inside the
             * service are never seen here.
             */
            @Override
            public final void pushSignals(AgentSignalBatch agentSignalBatch) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (agentSignalBatch != null) {
                        obtain.writeInt(1);
                        agentSignalBatch.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(56, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public final String resolveName(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(57, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The flag is written as 1 or 0 after the string, and the reply is one string.
             */
            @Override
            public final String formatValue(String str, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(58, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String translateKey(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(59, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The result defaults to false and flips only for a nonzero reply int.
             */
            @Override
            public final boolean isEnabled() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(60, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * One-way like pushSignals, with the long as the only argument.
             */
            @Override
            public final void cancel(long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeLong(j);
                    if (!this.remote.transact(61, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * writeTypedArray with flags 0 writes every element behind its own presence marker, so
             * null elements survive the trip.
             */
            @Override
            public final String writeSettings(ChangeSettingItem[] changeSettingItemArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeTypedArray(changeSettingItemArr, 0);
                    if (!this.remote.transact(62, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String getDeviceInfo() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(64, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final boolean isConnected() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(65, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The presence test is kept, although this Stub always writes 1 for code 66.
             */
            @Override
            public final Tripaidl getTrip() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(66, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? Tripaidl.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The flag goes before the string on the wire, matching onTransact's reads for code
             * 67.
             */
            @Override
            public final boolean setOption(int i, String str, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z2 = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeInt(z ? 1 : 0);
                    obtain.writeString(str);
                    if (!this.remote.transact(67, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z2 = true;
                    }
                    return z2;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final boolean applySetting(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    if (!this.remote.transact(68, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * writeStringArray writes the length and then each string; a null array is sent as -1.
             */
            @Override
            public final boolean applyAll(String[] strArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStringArray(strArr);
                    if (!this.remote.transact(69, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String getSerial() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(70, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String getNameById(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    if (!this.remote.transact(71, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Decoded behind a presence flag, which this Stub always sets to 1.
             */
            @Override
            public final LogicDisplayState getDisplayState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(72, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? LogicDisplayState.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String fetchValue(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(75, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Writes int, long, int; the second int follows the long because that is how
             * onTransact reads code 76.
             */
            @Override
            public final String queryCached(int i, int i2, long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeLong(j);
                    obtain.writeInt(i2);
                    if (!this.remote.transact(76, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String lookupValue(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(77, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String getLabel(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    if (!this.remote.transact(78, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The int goes before the string, and the reply is a 1/0 boolean.
             */
            @Override
            public final boolean checkAccess(int i, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    if (!this.remote.transact(79, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String getStatusText() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(80, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The descriptor is written with flags 0, so this side's object stays open after
             * sending and the service receives its own descriptor.
             */
            @Override
            public final boolean attachDescriptor(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (parcelFileDescriptor != null) {
                        obtain.writeInt(1);
                        parcelFileDescriptor.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(81, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The flag goes out as 1 or 0, and the reply int is turned back into a boolean with !=
             * 0.
             */
            @Override
            public final boolean setPowerSave(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z2 = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(83, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z2 = true;
                    }
                    return z2;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final boolean isBusy() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(84, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String getProperty(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(86, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Both strings go in parameter order, and the reply is a 1/0 boolean.
             */
            @Override
            public final boolean verifySetting(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    if (!this.remote.transact(87, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The long goes before the typed array for code 88.
             */
            @Override
            public final String applySettings(long j, ChangeSettingItem[] changeSettingItemArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeLong(j);
                    obtain.writeTypedArray(changeSettingItemArr, 0);
                    if (!this.remote.transact(88, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The string is written before both longs and the flag for code 89, which is the order
             * onTransact reads.
             */
            @Override
            public final void recordEvent(long j, long j2, String str, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    obtain.writeLong(j);
                    obtain.writeLong(j2);
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(89, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Decoded behind a presence flag, which this Stub always sets to 1.
             */
            @Override
            public final LogicHostStatus getHostStatus() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(90, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? LogicHostStatus.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * One-way, with nothing beyond the token.
             */
            @Override
            public final void reset() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(91, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * One-way; the snapshot follows a presence int, and null is sent as 0 alone.
             */
            @Override
            public final void updateTopology(DisplayTopologySnapshot displayTopologySnapshot) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (displayTopologySnapshot != null) {
                        obtain.writeInt(1);
                        displayTopologySnapshot.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(92, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * One-way; the flag is written as 1 or 0 after the long.
             */
            @Override
            public final void scheduleUpdate(long j, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeLong(j);
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(94, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * The reply is decoded like getYuv's: presence flag, then a descriptor that this
             * process now owns.
             */
            @Override
            public final ParcelFileDescriptor openFile(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    if (!this.remote.transact(95, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Decoded behind a presence flag, which this Stub always sets to 1.
             */
            @Override
            public final ProcessCpuSnapshot getCpuSnapshot() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(96, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? ProcessCpuSnapshot.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The int, long and string are written in parameter order, and one int is read back.
             */
            @Override
            public final int submitTask(int i, long j, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeLong(j);
                    obtain.writeString(str);
                    if (!this.remote.transact(97, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Writes int, long, long, int, the order in which onTransact reads code 98.
             */
            @Override
            public final String queryRange(int i, int i2, long j, long j2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeLong(j);
                    obtain.writeLong(j2);
                    obtain.writeInt(i2);
                    if (!this.remote.transact(98, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The listener's binder, or null, is sent under code 99; removal uses 100 with the
             * same encoding.
             */
            @Override
            public final void addStatusListener(SecondaryListener secondaryListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(secondaryListener != null ? secondaryListener.asBinder() : null);
                    if (!this.remote.transact(99, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void removeStatusListener(SecondaryListener secondaryListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(secondaryListener != null ? secondaryListener.asBinder() : null);
                    if (!this.remote.transact(100, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The listener's binder, or null, is sent under code 101; unregistering uses 102.
             */
            @Override
            public final void registerObserver(ControlListener controlListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(controlListener != null ? controlListener.asBinder() : null);
                    if (!this.remote.transact(101, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void unregisterObserver(ControlListener controlListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(controlListener != null ? controlListener.asBinder() : null);
                    if (!this.remote.transact(102, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * createIntArray returns null when the service wrote a null array.
             */
            @Override
            public final int[] getIndexList(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    if (!this.remote.transact(103, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.createIntArray();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The int is written before the handler's binder, as onTransact reads for code 104.
             */
            @Override
            public final void bindHandler(int i, EventHandler eventHandler) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeStrongBinder(eventHandler != null ? eventHandler.asBinder() : null);
                    if (!this.remote.transact(104, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void unbindHandler(EventHandler eventHandler) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(eventHandler != null ? eventHandler.asBinder() : null);
                    if (!this.remote.transact(105, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * createFloatArray returns null when the service returned a null array.
             */
            @Override
            public final float[] getMatrix() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(106, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.createFloatArray();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Writes the int, the float array (null allowed) and a 1/0 flag in parameter order.
             */
            @Override
            public final boolean setMatrix(int i, float[] fArr, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z2 = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeFloatArray(fArr);
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(107, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z2 = true;
                    }
                    return z2;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * createDoubleArray returns null when the service returned a null array.
             */
            @Override
            public final double[] getCurve(int i, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(108, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.createDoubleArray();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Writes the int, the float array, the double array and the flag in parameter order.
             */
            @Override
            public final boolean applyCalibration(int i, float[] fArr, double[] dArr, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z2 = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    obtain.writeFloatArray(fArr);
                    obtain.writeDoubleArray(dArr);
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(109, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z2 = true;
                    }
                    return z2;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * The sink's binder, or null, is sent under code 110; removal uses 111.
             */
            @Override
            public final void addSink(EventSink eventSink) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(eventSink != null ? eventSink.asBinder() : null);
                    if (!this.remote.transact(110, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void removeSink(EventSink eventSink) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(eventSink != null ? eventSink.asBinder() : null);
                    if (!this.remote.transact(111, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Against this Stub the reply int is always 1, so this returns true whenever the call
             * completes.
             */
            @Override
            public final boolean isReady() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(112, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final String getProfileName() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(113, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * One-way, with only the token.
             */
            @Override
            public final void release() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(114, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * One-way; the string is written first, then the task's binder or null.
             */
            @Override
            public final void subscribe(AdbSetupTask adbSetupTask, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeString(str);
                    obtain.writeStrongBinder(adbSetupTask != null ? adbSetupTask.asBinder() : null);
                    if (!this.remote.transact(115, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public final String getToken() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(116, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * A long goes in, and the reply is decoded like getYuv's, with the returned descriptor
             * owned by the caller.
             */
            @Override
            public final ParcelFileDescriptor openStream(long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeLong(j);
                    if (!this.remote.transact(117, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * One-way, with one long.
             */
            @Override
            public final void setRefreshInterval(long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeLong(j);
                    if (!this.remote.transact(118, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * One-way; the long is written, then the flag.
             */
            @Override
            public final void setPowerState(long j, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeLong(j);
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(119, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * One-way; the callback's binder or null is the only argument.
             */
            @Override
            public final void registerAgent(AgentCallback agentCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeStrongBinder(agentCallback != null ? agentCallback.asBinder() : null);
                    if (!this.remote.transact(121, obtain, null, 1)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                } finally {
                    obtain.recycle();
                }
            }

            /**
             * The int after the exception header is returned unchanged.
             */
            @Override
            public final int getCount() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(122, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final int getState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (!this.remote.transact(123, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * An int goes in, and the int array is rebuilt by createIntArray, with null preserved.
             */
            @Override
            public final int[] getModeList(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    obtain.writeInt(i);
                    if (!this.remote.transact(125, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.createIntArray();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * A presence flag plus the descriptor are sent, and the string result is read after
             * readException.
             */
            @Override
            public final String readDescriptor(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataService");
                    if (parcelFileDescriptor != null) {
                        obtain.writeInt(1);
                        parcelFileDescriptor.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(126, obtain, obtain2, 0)) {
                        int ignored = Stub.FLAG_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Returns the remote binder rather than this proxy, so the interface can be passed
             * onward as the original binder.
             */
            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
