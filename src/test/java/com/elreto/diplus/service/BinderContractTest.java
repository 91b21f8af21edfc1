/*
 * Sends each hand-written binder interface through a real Parcel round trip. A stub is wrapped in
 * a binder that hides its local interface, so asInterface hands back a proxy. What the stub
 * records or returns then shows that arguments and replies arrive intact and in order. A stub
 * passed to asInterface directly must come back as the same object.
 */
package com.elreto.diplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hand-written binder interfaces: a proxy must write the arguments in the order the stub reads
 * them, and asInterface must hand back a same-process stub as is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BinderContractTest {

    /** A binder that passes transactions to the stub without the local shortcut, as a remote peer would. */
    private static IBinder remoteView(Binder stub) {
        // Subclassing Binder gives a separate binder object that runs its own transact path in the
        // same process.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null refuses the local shortcut, so asInterface has to build a proxy
                // that marshals every call.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // Rewinding makes the stub read the parcel from its start, where the proxy began
                // writing.
                data.setDataPosition(0);
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void messageHandlerGetsCodeAndTextInOrder() throws Exception {
        // One-element arrays let the anonymous stub store what it received, since it can only
        // capture effectively final locals.
        final int[] code = {0};
        final String[] text = {null};
        IMessageHandler.Stub stub = new IMessageHandler.Stub() {
            @Override
            public void onMessage(int c, String message) {
                code[0] = c;
                text[0] = message;
            }
        };
        // A same-process lookup returns the stub itself, with no proxy in between.
        assertSame(stub, IMessageHandler.Stub.asInterface(stub));

        IMessageHandler proxy = IMessageHandler.Stub.asInterface(remoteView(stub));
        proxy.onMessage(1007, "wifi");
        assertEquals(1007, code[0]);
        assertEquals("wifi", text[0]);
    }

    @Test
    public void agentCallbackAnswersTheScreenHold() throws Exception {
        AgentCallback.KplServiceStub stub = new AgentCallback.KplServiceStub() {
            @Override
            public boolean renewScreenHold(long tag, long deadline) {
                return deadline > tag;
            }
        };
        AgentCallback proxy = AgentCallback.KplServiceStub.asInterface(remoteView(stub));
        // The stub answers deadline > tag, so 5 and 9 give true and the swapped pair gives false;
        // if the proxy wrote the two longs in the wrong order, both results would flip.
        assertTrue(proxy.renewScreenHold(5L, 9L));
        assertFalse(proxy.renewScreenHold(9L, 5L));
    }

    @Test
    public void displayObserverReportsStateAndTakesChanges() throws Exception {
        final int[] changed = {-1};
        DisplayObserver.Stub stub = new DisplayObserver.Stub() {
            @Override
            public int getState() {
                return 3;
            }

            @Override
            public void onChange(int what) {
                changed[0] = what;
            }
        };
        DisplayObserver proxy = DisplayObserver.Stub.asInterface(remoteView(stub));
        // The value 3 has to travel back through the reply parcel.
        assertEquals(3, proxy.getState());
        proxy.onChange(1);
        assertEquals(1, changed[0]);
    }

    @Test
    public void pluginLoaderPassesClassMethodAndBundle() throws Exception {
        IThjrLoader.Stub stub = new IThjrLoader.Stub() {
            @Override
            public boolean init(String file) {
                return file.endsWith(".apk");
            }

            @Override
            public android.os.Bundle im(String className, String method, android.os.Bundle arg) {
                android.os.Bundle answer = new android.os.Bundle();
                answer.putString("called", className + "#" + method + ":" + arg.getInt("n"));
                return answer;
            }

            @Override
            public android.os.ParcelFileDescriptor getYuv() {
                return null;
            }
        };
        IThjrLoader proxy = IThjrLoader.Stub.asInterface(remoteView(stub));
        assertTrue(proxy.init("/sdcard/p.apk"));
        android.os.Bundle arg = new android.os.Bundle();
        arg.putInt("n", 7);
        // The answer "a.B#run:7" shows that both strings and the bundle's int reached the stub in
        // their declared order.
        assertEquals("a.B#run:7", proxy.im("a.B", "run", arg).getString("called"));
        // A null file descriptor must also come through the reply as null.
        assertEquals(null, proxy.getYuv());
    }
}
