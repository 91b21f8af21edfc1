/*
 * Defines a one-way Binder callback and both ends of its transport. Each method passes one int,
 * double or long, two ints, or an int with a boolean. DiplusDataListenerProxy writes the interface
 * descriptor and the arguments into a Parcel and sends it under the code equal to the number in
 * the method name. DiplusDataListenerStub.onTransact checks that descriptor, reads the fields back
 * in the same order and calls the method with that number. asInterface returns the local stub when
 * one is registered in this process and a proxy otherwise, and EmptyDataListener ignores every
 * call.
 */
package com.elreto.diplus.safe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Dispatch is by number: the digits at the end of each method name are the transaction code its
 * proxy sends and the stub case that handles it, so codes 36 and 37 have no method here. Every
 * method is declared to throw RemoteException because a proxy forwards it to another process. The
 * overrides in EmptyDataListener omit the throws clause, which Java permits, so calls through a
 * variable of that type need no catch block.
 */
public interface DiplusDataListener extends IInterface {
    /**
     * Sends two independent ints: the proxy writes i then i2 and the stub reads them in that
     * order, so setIntPair28(7, 9) arrives as (7, 9). Swapping the reads on one side only would
     * deliver (9, 7).
     */
    void setIntPair28(int i, int i2) throws RemoteException;

    /**
     * Doubles travel as Parcel doubles, so fractional and negative values such as -12.5 arrive
     * exactly as sent; nothing on either side rounds or range-checks them.
     */
    void setDouble1(double d) throws RemoteException;

    /**
     * Int callbacks carry a single 32-bit value with no range check, so negative numbers and
     * Integer.MIN_VALUE reach the receiver unchanged.
     */
    void setInt29(int i) throws RemoteException;

    void setInt85(int i) throws RemoteException;

    void setIntPair49(int i, int i2) throws RemoteException;

    void setInt59(int i) throws RemoteException;

    void setDouble88(double d) throws RemoteException;

    void setInt34(int i) throws RemoteException;

    void setInt5(int i) throws RemoteException;

    /**
     * The parcel layout reverses the parameters: the boolean goes first, written as 1 or 0, and i
     * follows it. The stub's case 3 reads in that same order and hands the values back in
     * parameter order.
     */
    void setIntFlag3(int i, boolean z) throws RemoteException;

    void setDouble42(double d) throws RemoteException;

    void setInt44(int i) throws RemoteException;

    void setInt43(int i) throws RemoteException;

    void setIntPair32(int i, int i2) throws RemoteException;

    void setDouble81(double d) throws RemoteException;

    void setIntPair55(int i, int i2) throws RemoteException;

    void setInt70(int i) throws RemoteException;

    void setIntPair61(int i, int i2) throws RemoteException;

    void setDouble22(double d) throws RemoteException;

    void setInt6(int i) throws RemoteException;

    void setInt13(int i) throws RemoteException;

    void setInt86(int i) throws RemoteException;

    void setInt71(int i) throws RemoteException;

    void setInt60(int i) throws RemoteException;

    void setInt51(int i) throws RemoteException;

    /**
     * Unlike setIntFlag2 and setIntFlag3, the wire order here follows the parameters, int first
     * and boolean second. Parceling code for one flag method cannot be copied onto another without
     * checking which order that code uses.
     */
    void setIntFlag65(int i, boolean z) throws RemoteException;

    void setDouble19(double d) throws RemoteException;

    /**
     * The only long callback: it uses writeLong and readLong, so values past the int range, for
     * example 5000000000L, survive the trip intact.
     */
    void setLong66(long j) throws RemoteException;

    void setInt57(int i) throws RemoteException;

    void setDouble21(double d) throws RemoteException;

    void setDouble16(double d) throws RemoteException;

    void setInt35(int i) throws RemoteException;

    void setInt79(int i) throws RemoteException;

    void setDouble77(double d) throws RemoteException;

    void setDouble23(double d) throws RemoteException;

    void setInt50(int i) throws RemoteException;

    void setDouble76(double d) throws RemoteException;

    void setInt53(int i) throws RemoteException;

    void setInt64(int i) throws RemoteException;

    void setInt40(int i) throws RemoteException;

    void setInt46(int i) throws RemoteException;

    void setDouble41(double d) throws RemoteException;

    void setDouble63(double d) throws RemoteException;

    void setInt54(int i) throws RemoteException;

    void setInt73(int i) throws RemoteException;

    void setDouble11(double d) throws RemoteException;

    void setInt9(int i) throws RemoteException;

    void setInt74(int i) throws RemoteException;

    void setInt47(int i) throws RemoteException;

    void setInt72(int i) throws RemoteException;

    void setInt56(int i) throws RemoteException;

    void setInt58(int i) throws RemoteException;

    void setInt45(int i) throws RemoteException;

    void setInt7(int i) throws RemoteException;

    void setIntPair69(int i, int i2) throws RemoteException;

    void setInt31(int i) throws RemoteException;

    void setInt8(int i) throws RemoteException;

    void setInt38(int i) throws RemoteException;

    void setDouble20(double d) throws RemoteException;

    void setDouble4(double d) throws RemoteException;

    void setInt48(int i) throws RemoteException;

    void setDouble82(double d) throws RemoteException;

    void setInt30(int i) throws RemoteException;

    void setInt52(int i) throws RemoteException;

    void setInt33(int i) throws RemoteException;

    void setInt62(int i) throws RemoteException;

    void setInt84(int i) throws RemoteException;

    void setDouble25(double d) throws RemoteException;

    void setInt78(int i) throws RemoteException;

    void setDouble15(double d) throws RemoteException;

    void setInt83(int i) throws RemoteException;

    void setInt67(int i) throws RemoteException;

    /**
     * Same flag-first layout as setIntFlag3: setIntFlag2(250, false) puts 0 then 250 into the
     * parcel and reaches the receiver as (250, false).
     */
    void setIntFlag2(int i, boolean z) throws RemoteException;

    void setDouble27(double d) throws RemoteException;

    void setDouble10(double d) throws RemoteException;

    void setDouble26(double d) throws RemoteException;

    void setDouble18(double d) throws RemoteException;

    void setInt39(int i) throws RemoteException;

    void setDouble24(double d) throws RemoteException;

    void setDouble12(double d) throws RemoteException;

    void setInt68(int i) throws RemoteException;

    void setInt75(int i) throws RemoteException;

    void setDouble87(double d) throws RemoteException;

    void setInt14(int i) throws RemoteException;

    void setInt80(int i) throws RemoteException;

    /**
     * Declaration order in this interface does not affect the wire format, because each proxy
     * method names its code explicitly and the stub switches on that code. Methods can be
     * reordered here freely, but a code that is reused for a method with a different argument
     * layout would be misread by the other side.
     */
    void setInt17(int i) throws RemoteException;

    /**
     * A concrete receiver that accepts every transaction the stub decodes and drops the values,
     * since each override has an empty body. Being a Binder, an instance can be handed to another
     * process as a listener. Subclasses can replace the non-final callbacks, such as setInt29 or
     * setDouble42, while the final ones, such as setInt34 and setInt46, stay no-ops for every
     * subclass.
     */
    class EmptyDataListener extends DiplusDataListenerStub {
        /**
         * Not final: a subclass can override this to receive code 29 while the other callbacks
         * keep doing nothing.
         */
        @Override
        public void setInt29(int i) {
        }

        /**
         * Final, so no subclass of EmptyDataListener can observe code 34; values sent under it are
         * always dropped by such a receiver.
         */
        @Override
        public final void setInt34(int i) {
        }

        /**
         * Overridable; by the time this runs the stub has already turned the flag's int into a
         * boolean, with any nonzero int giving true.
         */
        @Override
        public void setIntFlag3(int i, boolean z) {
        }

        @Override
        public void setDouble42(double d) {
        }

        @Override
        public void setInt44(int i) {
        }

        @Override
        public void setDouble81(double d) {
        }

        @Override
        public void setInt70(int i) {
        }

        @Override
        public void setDouble22(double d) {
        }

        @Override
        public void setInt6(int i) {
        }

        @Override
        public void setInt13(int i) {
        }

        @Override
        public void setInt5(int i) {
        }

        @Override
        public void setInt40(int i) {
        }

        /**
         * Final like setInt34: code 46 reaches this empty body for every EmptyDataListener
         * subclass, with nothing done with the value.
         */
        @Override
        public final void setInt46(int i) {
        }

        @Override
        public final void setInt73(int i) {
        }

        @Override
        public void setInt9(int i) {
        }

        @Override
        public void setInt7(int i) {
        }

        @Override
        public final void setInt31(int i) {
        }

        @Override
        public void setInt8(int i) {
        }

        @Override
        public void setDouble82(double d) {
        }

        @Override
        public void setInt30(int i) {
        }

        @Override
        public void setInt52(int i) {
        }

        @Override
        public final void setInt33(int i) {
        }

        @Override
        public final void setInt67(int i) {
        }

        @Override
        public void setInt14(int i) {
        }

        @Override
        public void setInt80(int i) {
        }

        @Override
        public void setInt17(int i) {
        }

        /**
         * Overridable; a subclass receives code 1's double here after the stub has checked the
         * descriptor and read the 8-byte value.
         */
        @Override
        public void setDouble1(double d) {
        }

        @Override
        public void setDouble88(double d) {
        }

        @Override
        public void setDouble19(double d) {
        }

        @Override
        public void setDouble21(double d) {
        }

        @Override
        public void setDouble16(double d) {
        }

        @Override
        public void setDouble77(double d) {
        }

        @Override
        public void setDouble23(double d) {
        }

        @Override
        public void setDouble76(double d) {
        }

        @Override
        public void setDouble41(double d) {
        }

        @Override
        public void setDouble11(double d) {
        }

        @Override
        public void setDouble20(double d) {
        }

        @Override
        public void setDouble4(double d) {
        }

        @Override
        public void setDouble25(double d) {
        }

        @Override
        public void setDouble15(double d) {
        }

        /**
         * Overridable; it receives the value and the flag in parameter order even though the
         * parcel carried the flag first, because the stub reorders them before calling.
         */
        @Override
        public void setIntFlag2(int i, boolean z) {
        }

        @Override
        public void setDouble27(double d) {
        }

        @Override
        public void setDouble10(double d) {
        }

        @Override
        public void setDouble26(double d) {
        }

        @Override
        public void setDouble18(double d) {
        }

        @Override
        public void setInt39(int i) {
        }

        @Override
        public void setDouble24(double d) {
        }

        @Override
        public void setDouble12(double d) {
        }

        @Override
        public void setDouble87(double d) {
        }

        /**
         * Final pair callback: a subclass cannot see either int of code 49.
         */
        @Override
        public final void setIntPair49(int i, int i2) {
        }

        @Override
        public final void setInt59(int i) {
        }

        @Override
        public final void setIntPair32(int i, int i2) {
        }

        @Override
        public final void setIntPair55(int i, int i2) {
        }

        @Override
        public final void setIntPair61(int i, int i2) {
        }

        @Override
        public final void setInt86(int i) {
        }

        @Override
        public final void setInt71(int i) {
        }

        @Override
        public final void setInt60(int i) {
        }

        @Override
        public final void setInt51(int i) {
        }

        /**
         * Left overridable, so a subclass can observe both the int and the flag of code 65, which,
         * unlike codes 2 and 3, were parceled int first.
         */
        @Override
        public void setIntFlag65(int i, boolean z) {
        }

        @Override
        public final void setInt57(int i) {
        }

        @Override
        public final void setInt53(int i) {
        }

        @Override
        public final void setInt54(int i) {
        }

        @Override
        public final void setInt74(int i) {
        }

        @Override
        public final void setInt47(int i) {
        }

        @Override
        public final void setInt72(int i) {
        }

        @Override
        public final void setInt56(int i) {
        }

        @Override
        public final void setInt58(int i) {
        }

        @Override
        public final void setInt45(int i) {
        }

        @Override
        public final void setIntPair69(int i, int i2) {
        }

        @Override
        public final void setInt48(int i) {
        }

        @Override
        public final void setInt62(int i) {
        }

        @Override
        public final void setInt84(int i) {
        }

        @Override
        public void setInt78(int i) {
        }

        @Override
        public final void setInt83(int i) {
        }

        @Override
        public final void setInt68(int i) {
        }

        @Override
        public final void setInt75(int i) {
        }

        @Override
        public final void setIntPair28(int i, int i2) {
        }

        @Override
        public final void setInt85(int i) {
        }

        @Override
        public void setInt38(int i) {
        }

        @Override
        public final void setInt50(int i) {
        }

        @Override
        public void setInt43(int i) {
        }

        @Override
        public void setInt64(int i) {
        }

        /**
         * Final, so no EmptyDataListener subclass sees the long carried by code 66.
         */
        @Override
        public final void setLong66(long j) {
        }

        @Override
        public final void setInt35(int i) {
        }

        @Override
        public void setDouble63(double d) {
        }

        /**
         * Last of the no-op overrides. EmptyDataListener must implement every interface method
         * here because the stub it extends implements none of them.
         */
        @Override
        public void setInt79(int i) {
        }
    }

    /**
     * Receiving end. It is abstract because it leaves every callback to a subclass, and it extends
     * Binder so the object itself can be passed through Binder calls and accept incoming
     * transactions. The nested proxy is the sending end used when the receiver lives in another
     * process.
     */
    abstract class DiplusDataListenerStub extends Binder implements DiplusDataListener {
        public static final int NO_FLAGS = 0;
        /**
         * Subclasses run this through their implicit super() call, so every stub instance is
         * registered under the descriptor without extra code.
         */
        public DiplusDataListenerStub() {
            // Registering with attachInterface makes queryLocalInterface on this binder return the
            // object itself for this descriptor, which is what lets asInterface skip the proxy for
            // callers in the same process.
            attachInterface(this, "com.elreto.diplus.byd.IDiplusDataListener");
        }

        /**
         * Converts a binder obtained from elsewhere into a DiplusDataListener that can be called
         * directly, choosing between the object itself and a proxy.
         */
        public static DiplusDataListener asInterface(IBinder iBinder) {
            // A null binder yields a null listener rather than a proxy, so callers must check the
            // result before calling any method on it.
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface finds an object only when one was attached under this exact
            // descriptor in this process; a binder coming from another process yields null here.
            IInterface localInterface = iBinder.queryLocalInterface("com.elreto.diplus.byd.IDiplusDataListener");
            // The instanceof test keeps a local object registered under the same descriptor but of
            // another type from being cast; such a binder, like a remote one, is wrapped in a
            // proxy. With a local result, calls become plain Java calls on the caller's thread
            // with no parceling and no one-way behaviour.
            return (localInterface == null || !(localInterface instanceof DiplusDataListener)) ? new DiplusDataListenerProxy(iBinder) : (DiplusDataListener) localInterface;
        }

        /**
         * The stub is its own binder, so passing a listener to another process sends this object
         * and the peer sees the same descriptor.
         */
        @Override 
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. Each handled case first checks the interface token, then
         * reads the arguments in the order the matching proxy wrote them and calls the method with
         * the same number; returning true marks the code as handled. reply stays empty except for
         * the descriptor query, because the proxies send one-way calls without a reply parcel. For
         * calls from another process this runs on a Binder thread, not the main thread.
         */
        @Override 
        public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // This branch answers a request for the object's descriptor: it writes the string into
            // reply and returns before any enforceInterface call, reading nothing from the
            // request.
            if (code == 1598968902) {
                reply.writeString("com.elreto.diplus.byd.IDiplusDataListener");
                return true;
            }
 
            // Codes 1 to 88 are handled by the cases below; anything else, such as 0 or 89, goes
            // to the default branch.
            switch (code) {
                case 1:
                    // enforceInterface reads the token written by the proxy's writeInterfaceToken
                    // and throws SecurityException if its descriptor differs, so a parcel built
                    // for another interface never reaches setDouble1. It must run before
                    // readDouble because the token sits ahead of the payload.
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double d = parcel.readDouble();
                    // The callback runs synchronously inside onTransact; true is returned only
                    // after setDouble1 finishes, and an exception it throws leaves onTransact
                    // before return true.
                    setDouble1(d);
                    return true;
                case 2:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // The boolean arrives first, as an int, and any nonzero value counts as true:
                    // 1 and 5 both give true, only 0 gives false. Reading the value before the
                    // flag would swap them, so setIntFlag2(250, true) would arrive as (1, true).
                    boolean z = parcel.readInt() != 0;
                    int value2 = parcel.readInt();
                    setIntFlag2(value2, z);
                    return true;
                case 3:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // Same flag-first layout as code 2: for setIntFlag3(42, true) the parcel holds
                    // 1 then 42, so flag3 is true and value3 is 42.
                    boolean flag3 = parcel.readInt() != 0;
                    int value3 = parcel.readInt();
                    setIntFlag3(value3, flag3);
                    return true;
                case 4:
                    // The double is read and passed on to setDouble4.
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value4 = parcel.readDouble();
                    setDouble4(value4);
                    return true;
                case 5:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // Ints read here are passed on without range checks; a proxy call setInt5(-3)
                    // reaches setInt5 as -3.
                    int value5 = parcel.readInt();
                    setInt5(value5);
                    return true;
                case 6:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value6 = parcel.readInt();
                    setInt6(value6);
                    return true;
                case 7:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value7 = parcel.readInt();
                    setInt7(value7);
                    return true;
                case 8:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value8 = parcel.readInt();
                    setInt8(value8);
                    return true;
                case 9:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value9 = parcel.readInt();
                    setInt9(value9);
                    return true;
                case 10:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // The read type must match what the proxy writes for the same code; for code
                    // 10 both sides use doubles, so the 8 bytes written by writeDouble are read
                    // back whole.
                    double value10 = parcel.readDouble();
                    setDouble10(value10);
                    return true;
                case 11:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value11 = parcel.readDouble();
                    setDouble11(value11);
                    return true;
                case 12:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value12 = parcel.readDouble();
                    setDouble12(value12);
                    return true;
                case 13:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // Each single-int case reads exactly one int after the token; for
                    // setInt13(1000) the stub reads 1000 and passes it on.
                    int value13 = parcel.readInt();
                    setInt13(value13);
                    return true;
                case 14:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value14 = parcel.readInt();
                    setInt14(value14);
                    return true;
                case 15:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value15 = parcel.readDouble();
                    setDouble15(value15);
                    return true;
                case 16:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value16 = parcel.readDouble();
                    setDouble16(value16);
                    return true;
                case 17:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value17 = parcel.readInt();
                    setInt17(value17);
                    return true;
                case 18:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value18 = parcel.readDouble();
                    setDouble18(value18);
                    return true;
                case 19:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value19 = parcel.readDouble();
                    setDouble19(value19);
                    return true;
                case 20:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value20 = parcel.readDouble();
                    setDouble20(value20);
                    return true;
                case 21:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value21 = parcel.readDouble();
                    setDouble21(value21);
                    return true;
                case 22:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value22 = parcel.readDouble();
                    setDouble22(value22);
                    return true;
                case 23:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value23 = parcel.readDouble();
                    setDouble23(value23);
                    return true;
                case 24:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value24 = parcel.readDouble();
                    setDouble24(value24);
                    return true;
                case 25:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value25 = parcel.readDouble();
                    setDouble25(value25);
                    return true;
                case 26:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value26 = parcel.readDouble();
                    setDouble26(value26);
                    return true;
                case 27:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value27 = parcel.readDouble();
                    setDouble27(value27);
                    return true;
                case 28:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // Pairs are read first then second, matching the proxy's writeInt(i) then
                    // writeInt(i2); setIntPair28(7, 9) gives first28 = 7 and second28 = 9.
                    int first28 = parcel.readInt();
                    int second28 = parcel.readInt();
                    setIntPair28(first28, second28);
                    return true;
                case 29:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value29 = parcel.readInt();
                    setInt29(value29);
                    return true;
                case 30:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value30 = parcel.readInt();
                    setInt30(value30);
                    return true;
                case 31:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value31 = parcel.readInt();
                    setInt31(value31);
                    return true;
                case 32:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int first32 = parcel.readInt();
                    int second32 = parcel.readInt();
                    setIntPair32(first32, second32);
                    return true;
                case 33:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value33 = parcel.readInt();
                    setInt33(value33);
                    return true;
                case 34:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value34 = parcel.readInt();
                    setInt34(value34);
                    return true;
                case 35:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value35 = parcel.readInt();
                    setInt35(value35);
                    return true;
                case 36:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // value is read and not dispatched
                    parcel.readInt();
                    // Returning true reports code 36 as handled even though no method runs, so it
                    // never reaches super.onTransact.
                    return true;
                case 37:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // value is read and not dispatched
                    parcel.readInt();
                    // Code 37 is treated the same way as 36: the int is consumed and the
                    // transaction counts as handled.
                    return true;
                case 38:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value38 = parcel.readInt();
                    setInt38(value38);
                    return true;
                case 39:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value39 = parcel.readInt();
                    setInt39(value39);
                    return true;
                case 40:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value40 = parcel.readInt();
                    setInt40(value40);
                    return true;
                case 41:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value41 = parcel.readDouble();
                    setDouble41(value41);
                    return true;
                case 42:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value42 = parcel.readDouble();
                    setDouble42(value42);
                    return true;
                case 43:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value43 = parcel.readInt();
                    setInt43(value43);
                    return true;
                case 44:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value44 = parcel.readInt();
                    setInt44(value44);
                    return true;
                case 45:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value45 = parcel.readInt();
                    setInt45(value45);
                    return true;
                case 46:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value46 = parcel.readInt();
                    setInt46(value46);
                    return true;
                case 47:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value47 = parcel.readInt();
                    setInt47(value47);
                    return true;
                case 48:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value48 = parcel.readInt();
                    setInt48(value48);
                    return true;
                case 49:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int first49 = parcel.readInt();
                    // Code 49 follows the pair rule of code 28; the second readInt takes the int
                    // written just after the first, so the two values never mix with other fields.
                    int second49 = parcel.readInt();
                    setIntPair49(first49, second49);
                    return true;
                case 50:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value50 = parcel.readInt();
                    setInt50(value50);
                    return true;
                case 51:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value51 = parcel.readInt();
                    setInt51(value51);
                    return true;
                case 52:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value52 = parcel.readInt();
                    setInt52(value52);
                    return true;
                case 53:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value53 = parcel.readInt();
                    setInt53(value53);
                    return true;
                case 54:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value54 = parcel.readInt();
                    setInt54(value54);
                    return true;
                case 55:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int first55 = parcel.readInt();
                    int second55 = parcel.readInt();
                    setIntPair55(first55, second55);
                    return true;
                case 56:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value56 = parcel.readInt();
                    setInt56(value56);
                    return true;
                case 57:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value57 = parcel.readInt();
                    setInt57(value57);
                    return true;
                case 58:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value58 = parcel.readInt();
                    setInt58(value58);
                    return true;
                case 59:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value59 = parcel.readInt();
                    setInt59(value59);
                    return true;
                case 60:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value60 = parcel.readInt();
                    setInt60(value60);
                    return true;
                case 61:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int first61 = parcel.readInt();
                    int second61 = parcel.readInt();
                    setIntPair61(first61, second61);
                    return true;
                case 62:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value62 = parcel.readInt();
                    setInt62(value62);
                    return true;
                case 63:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value63 = parcel.readDouble();
                    setDouble63(value63);
                    return true;
                case 64:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value64 = parcel.readInt();
                    setInt64(value64);
                    return true;
                case 65:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value65 = parcel.readInt();
                    // Here the int precedes the boolean, matching setIntFlag65's proxy;
                    // setIntFlag65(12, false) writes 12 then 0 and arrives as value65 = 12, flag65
                    // = false.
                    boolean flag65 = parcel.readInt() != 0;
                    setIntFlag65(value65, flag65);
                    return true;
                case 66:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // readLong consumes 8 bytes, matching writeLong in the proxy; a readInt here
                    // would take only half of the value and give a different number.
                    long j = parcel.readLong();
                    setLong66(j);
                    return true;
                case 67:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value67 = parcel.readInt();
                    setInt67(value67);
                    return true;
                case 68:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value68 = parcel.readInt();
                    setInt68(value68);
                    return true;
                case 69:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int first69 = parcel.readInt();
                    int second69 = parcel.readInt();
                    setIntPair69(first69, second69);
                    return true;
                case 70:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value70 = parcel.readInt();
                    setInt70(value70);
                    return true;
                case 71:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value71 = parcel.readInt();
                    setInt71(value71);
                    return true;
                case 72:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value72 = parcel.readInt();
                    setInt72(value72);
                    return true;
                case 73:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value73 = parcel.readInt();
                    setInt73(value73);
                    return true;
                case 74:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value74 = parcel.readInt();
                    setInt74(value74);
                    return true;
                case 75:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value75 = parcel.readInt();
                    setInt75(value75);
                    return true;
                case 76:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value76 = parcel.readDouble();
                    setDouble76(value76);
                    return true;
                case 77:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value77 = parcel.readDouble();
                    setDouble77(value77);
                    return true;
                case 78:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value78 = parcel.readInt();
                    setInt78(value78);
                    return true;
                case 79:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value79 = parcel.readInt();
                    setInt79(value79);
                    return true;
                case 80:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value80 = parcel.readInt();
                    setInt80(value80);
                    return true;
                case 81:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value81 = parcel.readDouble();
                    setDouble81(value81);
                    return true;
                case 82:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value82 = parcel.readDouble();
                    setDouble82(value82);
                    return true;
                case 83:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value83 = parcel.readInt();
                    setInt83(value83);
                    return true;
                case 84:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value84 = parcel.readInt();
                    setInt84(value84);
                    return true;
                case 85:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value85 = parcel.readInt();
                    setInt85(value85);
                    return true;
                case 86:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    int value86 = parcel.readInt();
                    setInt86(value86);
                    return true;
                case 87:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    double value87 = parcel.readDouble();
                    setDouble87(value87);
                    return true;
                case 88:
                    parcel.enforceInterface("com.elreto.diplus.byd.IDiplusDataListener");
                    // Code 88 is the highest handled code; a new callback needs its own code plus
                    // a matching case here, a proxy method sending it and an EmptyDataListener
                    // override, since EmptyDataListener is concrete.
                    double value88 = parcel.readDouble();
                    setDouble88(value88);
                    return true;
                default:
                    // Codes not listed above go to Binder's own handling, which returns false for
                    // codes it does not know, and transact then reports the code as not handled.
                    return super.onTransact(code, parcel, reply, flags);
            }
        }

        /**
         * Sending end for a listener in another process: each method packs its arguments into a
         * Parcel and transacts on remote with the code named by the method. It holds no mutable
         * state beyond the final binder field, and each call builds its own Parcel.
         */
        public static final class DiplusDataListenerProxy implements DiplusDataListener {
            /**
             * The binder of the receiving object; it is set once in the constructor and every
             * method call goes through it.
             */
            public final IBinder remote;

            /**
             * Expects a non-null binder: asInterface only passes one after its own null check, and
             * a proxy holding null would throw NullPointerException on its first method call.
             */
            public DiplusDataListenerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Returns the wrapped binder rather than the proxy, so passing this listener through
             * another Binder call hands over the original remote object.
             */
            @Override 
            public final IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the interface token, then i and i2, and sends code 28. Example:
             * setIntPair28(7, 9) produces token, 7, 9, which the stub's case 28 reads back as (7,
             * 9).
             */
            @Override
            public final void setIntPair28(int i, int i2) throws RemoteException {
                // Parcel.obtain takes a Parcel from the platform's pool; it goes back in the
                // finally block, so each call leaves no parcel outstanding even when transact
                // throws.
                Parcel parcelObtain = Parcel.obtain();
                try {
                    // The token must be written first: the stub's enforceInterface reads it before
                    // any argument and rejects a parcel whose descriptor differs.
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    // Argument writes must follow the stub's read order for code 28 exactly; here
                    // i is the first int after the token and i2 the second.
                    parcelObtain.writeInt(i);
                    parcelObtain.writeInt(i2);
                    // Flag 1 is IBinder.FLAG_ONEWAY and no reply parcel is given, so transact
                    // returns without waiting for the receiver, and exceptions thrown by the
                    // receiving callback do not come back to this caller. A RemoteException from
                    // transact itself passes out after the finally block recycles the parcel.
                    if (!this.remote.transact(28, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    // recycle hands the parcel back to the pool; it must not be touched
                    // afterwards, which is why it lives only in this method and is never stored.
                    parcelObtain.recycle();
                }
            }

            /**
             * Sends d under code 1; for example 3.75 is written with writeDouble and read back by
             * the stub's readDouble as exactly 3.75.
             */
            @Override
            public final void setDouble1(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    // Code 1 is the lowest code handled by the stub; it maps to setDouble1 on the
                    // receiving side.
                    if (!this.remote.transact(1, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Sends one int under code 29; setInt29(0) and setInt29(-1) both arrive as sent, since
             * neither end checks the range.
             */
            @Override
            public final void setInt29(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(29, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Code 85 carries a single int read by the stub with readInt and passed to setInt85.
             */
            @Override
            public final void setInt85(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(85, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Same two-int layout as setIntPair28, sent under code 49: setIntPair49(3, -4) writes
             * 3 then -4 and arrives as (3, -4).
             */
            @Override
            public final void setIntPair49(int i, int i2) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    parcelObtain.writeInt(i2);
                    if (!this.remote.transact(49, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Single int under code 59; the stub's case 59 reads it with one readInt.
             */
            @Override
            public final void setInt59(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(59, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Code 88 is the highest code the stub handles, reached only by this double callback.
             */
            @Override
            public final void setDouble88(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(88, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * On a receiver that is an EmptyDataListener, the value sent here under code 34 lands
             * in a final no-op.
             */
            @Override
            public final void setInt34(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(34, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt5(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(5, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Writes the flag before the value, which is the reverse of the parameter list; the
             * stub's case 3 expects that order.
             */
            @Override
            public final void setIntFlag3(int i, boolean z) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    // z ? 1 : 0 encodes the boolean as an int; the stub accepts any nonzero int as
                    // true, but this proxy only ever writes 1 or 0.
                    parcelObtain.writeInt(z ? 1 : 0);
                    // i goes second, so setIntFlag3(42, true) leaves the parcel holding token, 1,
                    // 42.
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(3, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble42(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(42, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt44(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(44, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt43(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(43, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Two ints under code 32, in parameter order: setIntPair32(100, 200) arrives as (100,
             * 200).
             */
            @Override
            public final void setIntPair32(int i, int i2) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    parcelObtain.writeInt(i2);
                    if (!this.remote.transact(32, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Double under code 81; very large or very small values such as 1.0E300 are carried
             * without conversion.
             */
            @Override
            public final void setDouble81(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(81, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Pair layout under code 55; i and i2 are independent, so equal values such as (5, 5)
             * need no special handling.
             */
            @Override
            public final void setIntPair55(int i, int i2) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    parcelObtain.writeInt(i2);
                    if (!this.remote.transact(55, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt70(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(70, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Pair layout under code 61, read back by the stub as first61 then second61.
             */
            @Override
            public final void setIntPair61(int i, int i2) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    parcelObtain.writeInt(i2);
                    if (!this.remote.transact(61, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble22(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(22, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt6(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(6, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt13(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(13, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Single int under code 86, the highest int-only code in this interface.
             */
            @Override
            public final void setInt86(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(86, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt71(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(71, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt60(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(60, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt51(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(51, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Writes the value before the flag, the opposite of setIntFlag2 and setIntFlag3;
             * setIntFlag65(12, true) produces token, 12, 1.
             */
            @Override
            public final void setIntFlag65(int i, boolean z) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    // i is written first here; the stub's case 65 reads value65 before flag65 to
                    // match.
                    parcelObtain.writeInt(i);
                    // The boolean becomes 1 or 0; on the receiving side only 0 is read as false.
                    parcelObtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(65, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble19(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(19, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * writeLong keeps all 64 bits: 5000000000L exceeds Integer.MAX_VALUE and still arrives
             * unchanged at the stub's readLong for code 66.
             */
            @Override
            public final void setLong66(long j) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    // The long is the only argument after the token, so the stub's case 66 reads
                    // nothing else.
                    parcelObtain.writeLong(j);
                    if (!this.remote.transact(66, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt57(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(57, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble21(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(21, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble16(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(16, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Single int under code 35, the last code before the two codes that the stub reads
             * without dispatching.
             */
            @Override
            public final void setInt35(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(35, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt79(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(79, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble77(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(77, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble23(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(23, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Single int under code 50; on an EmptyDataListener receiver it reaches a final no-op.
             */
            @Override
            public final void setInt50(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(50, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble76(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(76, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt53(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(53, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt64(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(64, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt40(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(40, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Code 46 carries one int; the receiver gets it through the stub's case 46 after the
             * token check.
             */
            @Override
            public final void setInt46(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(46, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Double under code 41; a negative zero or a fraction is passed through readDouble
             * unchanged.
             */
            @Override
            public final void setDouble41(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(41, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble63(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(63, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt54(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(54, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt73(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(73, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble11(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(11, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt9(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(9, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt74(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(74, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt47(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(47, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt72(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(72, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt56(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(56, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt58(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(58, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt45(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(45, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt7(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(7, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Pair layout under code 69: setIntPair69(Integer.MAX_VALUE, 0) writes both ints as is
             * and arrives unchanged, since neither side adds or combines them.
             */
            @Override
            public final void setIntPair69(int i, int i2) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    parcelObtain.writeInt(i2);
                    if (!this.remote.transact(69, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt31(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(31, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt8(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(8, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Single int under code 38, the first code after the two that the stub reads without
             * dispatching.
             */
            @Override
            public final void setInt38(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(38, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble20(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(20, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Double under code 4; the stub's case 4 reads exactly one double after the token.
             */
            @Override
            public final void setDouble4(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    // Sent as code 4, which the stub reads and passes on to setDouble4.
                    if (!this.remote.transact(4, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt48(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(48, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble82(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(82, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt30(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(30, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt52(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(52, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt33(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(33, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Single int under code 62, read back with readInt by the stub's case 62.
             */
            @Override
            public final void setInt62(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(62, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt84(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(84, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble25(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(25, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt78(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(78, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble15(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(15, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt83(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(83, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt67(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(67, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Flag-first layout like setIntFlag3, sent under code 2: setIntFlag2(250, false)
             * writes token, 0, 250.
             */
            @Override
            public final void setIntFlag2(int i, boolean z) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    // The flag is encoded first as 1 or 0; moving this line below writeInt(i)
                    // would make the stub read the value as the flag.
                    parcelObtain.writeInt(z ? 1 : 0);
                    parcelObtain.writeInt(i);
                    // Code 2 is dispatched by the stub's case 2, which reads the flag and then the
                    // value before calling setIntFlag2(value, flag).
                    if (!this.remote.transact(2, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble27(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(27, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble10(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(10, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble26(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(26, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble18(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(18, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt39(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(39, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble24(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(24, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setDouble12(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(12, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt68(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(68, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt75(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(75, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Double under code 87; together with code 88 it forms the last two codes, both
             * carrying doubles.
             */
            @Override
            public final void setDouble87(double d) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeDouble(d);
                    if (!this.remote.transact(87, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt14(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(14, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public final void setInt80(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(80, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }

            /**
             * Last proxy method: a single int under code 17. Like every method here it sends
             * one-way, so consecutive calls return before the receiver handles them.
             */
            @Override
            public final void setInt17(int i) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.elreto.diplus.byd.IDiplusDataListener");
                    parcelObtain.writeInt(i);
                    if (!this.remote.transact(17, parcelObtain, null, 1)) {
                        int flags = NO_FLAGS;
                    }
                } finally {
                    parcelObtain.recycle();
                }
            }
        }
    }
}
