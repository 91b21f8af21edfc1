package com.elreto.diplus.display.instrument;

import android.net.LinkAddress;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;

import com.elreto.diplus.service.MainService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class InstrumentLink {
    /**
     * The two ends of the /30 USB link to the cluster: this unit's address and the cluster's. Runs
     * and tests off the car point both at 127.0.0.1 (system properties diplus.instrument.local and
     * diplus.instrument.peer, or these fields).
     */
    public static volatile String localAddress = System.getProperty("diplus.instrument.local", "192.168.77.2");
    public static volatile String peerAddress = System.getProperty("diplus.instrument.peer", "192.168.77.1");

    /**
     * Preparation may proceed immediately while USB is already present; otherwise it waits up to
     * fifteen seconds for the device to appear.
     */
    public static void prepare(OwnInstrumentPreparation preparation, MainService service, BooleanSupplier cancelled)
            throws RemoteException, IOException, InterruptedException {
        var remote = service.getRemoteHost();
        if (remote == null) throw new IOException("仪表网络准备服务不可用");
        // Cancellation is rechecked between every remote call, so a cancel takes effect between
        // steps without waiting for the whole sequence.
        OwnInstrumentPreparation.throwIfCancelled(cancelled);
        int count = remote.getCount();
        if (count < 0 || count > 2) throw new IOException("仪表网卡状态读取失败");
        if (count == 0) {
            // A second call after an unfinished wait fails fast instead of waiting again; the flag
            // is cleared only on success.
            if (preparation.usbWaitStarted) throw new OwnInstrumentPreparation.MissingUsb();
            OwnInstrumentPreparation.throwIfCancelled(cancelled);
            preparation.usbWaitStarted = true;
            remote.setSegment(8, 2);
            long deadline = SystemClock.elapsedRealtime() + TimeUnit.SECONDS.toMillis(15);
            while (true) {
                OwnInstrumentPreparation.throwIfCancelled(cancelled);
                count = remote.getCount();
                if (count < 0 || count > 2) throw new IOException("仪表网卡状态读取失败");
                if (count != 0) break;
                // Polls every 250 ms for up to 15 seconds.
                if (SystemClock.elapsedRealtime() >= deadline) throw new OwnInstrumentPreparation.MissingUsb();
                Thread.sleep(250L);
            }
        }
        OwnInstrumentPreparation.throwIfCancelled(cancelled);
        String result = remote.getToken();
        // An empty string from the remote host means success; anything else is the error text.
        if (!"".equals(result)) throw new IOException("仪表网络配置失败: " + result);
        OwnInstrumentPreparation.throwIfCancelled(cancelled);
        preparation.usbWaitStarted = false;
    }

    public static Socket connect(int port, int connectTimeout) throws IOException {
        Socket socket = new Socket();
        try {
            // Binds to the local end of the /30 link so the connection goes out over the
            // instrument interface.
            socket.bind(new InetSocketAddress(InetAddress.getByName(localAddress), 0));
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(connectTimeout);
            socket.connect(new InetSocketAddress(peerAddress, port), connectTimeout);
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    public static String findUsbNetInterface() throws IOException {
        File[] files = new File("/sys/class/net").listFiles();
        if (files == null) throw new IOException("仪表网卡目录不可读取");
        String found = null;
        for (File file : files) {
            String name = file.getName();
            // Only usb/eth interfaces bound to the cdc_ncm driver are considered.
            if (!name.matches("(?:usb|eth)[0-9]+")
                    || !new File(file, "device/driver").getCanonicalPath().endsWith("/cdc_ncm")) continue;
            NetworkInterface network = NetworkInterface.getByName(name);
            if (network == null) continue;
            boolean staticGateway = false;
            for (var address : network.getInterfaceAddresses()) {
                var inet = address.getAddress();
                if (inet instanceof Inet4Address && !inet.isLinkLocalAddress()
                        && !localAddress.equals(inet.getHostAddress())) {
                    staticGateway = true;
                }
            }
            byte[] mac = network.getHardwareAddress();
            boolean vendorMac = mac != null && mac.length == 6 && mac[0] == 2 && mac[1] == 0 && mac[2] == 0
                    && mac[3] == 0 && mac[4] == 7 && mac[5] == 2;
            // An interface holding another IPv4 address is skipped unless it has the fixed MAC
            // 02:00:00:00:07:02.
            if (staticGateway && !vendorMac) continue;
            if (!vendorMac && !hasStaticAddress(network)) continue;
            // More than one match is an error rather than a guess.
            if (found != null) throw new IOException("多个仪表网卡，拒绝猜测");
            found = name;
        }
        return found;
    }

    public static boolean hasStaticAddress(NetworkInterface network) {
        for (var address : network.getInterfaceAddresses()) {
            if (localAddress.equals(address.getAddress().getHostAddress())
                    && address.getNetworkPrefixLength() == 30) return true;
        }
        return false;
    }

    public static void configureNetwork() throws IOException, ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        String iface = findUsbNetInterface();
        if (iface == null) throw new IOException("仪表 USB 网卡未就绪");
        NetworkInterface current = NetworkInterface.getByName(iface);
        // Returns without reconfiguring when the interface is already up with its address.
        if (current != null && current.isUp() && hasStaticAddress(current)) return;
        Class<?> stub = Class.forName("android.os.INetworkManagementService$Stub");
        Class<?> service = Class.forName("android.os.INetworkManagementService");
        Object binder = ServiceManager.getService("network_management");
        Object management = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
        if (management == null) throw new IOException("网络管理服务不可用");
        Class<?> config = Class.forName("android.net.InterfaceConfiguration");
        Object description = service.getMethod("getInterfaceConfig", String.class).invoke(management, iface);
        if (description == null) throw new IOException("未取得仪表网卡配置");
        Object address = LinkAddress.class.getConstructor(String.class).newInstance(localAddress + "/30");
        config.getMethod("setLinkAddress", LinkAddress.class).invoke(description, address);
        config.getMethod("setInterfaceUp").invoke(description);
        service.getMethod("setInterfaceConfig", String.class, config).invoke(management, iface, description);
        current = NetworkInterface.getByName(iface);
        // Rereads the interface to confirm the change actually took effect.
        if (current == null || !current.isUp() || !hasStaticAddress(current)) throw new IOException("仪表网卡地址未生效");
    }

    public static int networkState() throws IOException {
        String iface = findUsbNetInterface();
        if (iface == null) return 0;

        NetworkInterface current = NetworkInterface.getByName(iface);
        return current != null && current.isUp() && hasStaticAddress(current) ? 2 : 1;
    }
}
