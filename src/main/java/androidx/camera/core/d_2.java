package androidx.camera.core;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;

import agent.CarLinkManager;
import com.elreto.diplus.safe.ControlListener;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.SecondaryListener;
import com.elreto.diplus.service.DispatchTask2;
import com.elreto.diplus.service.P2000Service;

import java.util.concurrent.TimeoutException;

/**
 * App code (not part of CameraX): a posted step, the kind picking the step and the types of a, b, c
 * and d.
 * 7: the data service finished a link request (a: CarLinkManager, b: the data service, c: the
 * BluetoothDevice, d: the link session): the device's signal strength is followed while that
 * session is still the live one;
 * 8: a battery temperature read timed out (a: P2000Service, b: ControlListener, c: its binder, d: the
 * read's token); 9: the same for a cell voltage read (b: SecondaryListener).
 * A timeout ends only the read that still has its token, and tells its listener.
 */
public final class d_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final long d;
    public final int kind;

    public d_2(Object a, Object b, Object c, long d, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7: {
                CarLinkManager link = (CarLinkManager) a;
                synchronized (link) {
                    if (!link.open || !link.active || link.sessionId != d) {
                        return;
                    }
                    synchronized (link.connector) {
                        SafeRunner.runQuietly(new androidx.camera.camera2.interop.e(23, link.connector, (BluetoothDevice) c));
                    }
                }
                return;
            }
            case 8: {
                P2000Service service = (P2000Service) a;
                synchronized (service.temperatureLock) {
                    if (service.temperatureToken != d || service.temperatureBinder != c) {
                        return;
                    }
                }
                service.finishTemperatureRead((IBinder) c);
                SafeRunner.runQuietly(new DispatchTask2(1, (ControlListener) b, new TimeoutException("电池温度读取超时")));
                return;
            }
            case 9: {
                P2000Service service = (P2000Service) a;
                synchronized (service.voltageLock) {
                    if (service.voltageToken != d || service.voltageBinder != c) {
                        return;
                    }
                }
                service.finishVoltageRead((IBinder) c);
                SafeRunner.runQuietly(new DispatchTask2(2, (SecondaryListener) b, new TimeoutException("电芯电压读取超时")));
                return;
            }
            default:
                throw new UnsupportedOperationException("step " + kind);
        }
    }
}
