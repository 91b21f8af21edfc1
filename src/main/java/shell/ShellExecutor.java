package shell;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import adb.ShellResult;
import com.elreto.diplus.castremote.common.Device;
import tls.AdbConnection;
import tls.AdbKeyStore;

/** Opens an adb connection to a cast target over the network (its address, port 5555). */
public final class ShellExecutor {
    private ShellExecutor() {
    }

    public static ShellResult open(Device device) throws Exception {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(device.address, 5555), 5000);
        socket.setSoTimeout(10_000);
        socket.setTcpNoDelay(true);
        AdbConnection connection = new AdbConnection();
        connection.keyPair = AdbKeyStore.Holder.INSTANCE.keyPair;
        connection.socket = socket;
        connection.inputStream = socket.getInputStream();
        connection.outputStream = socket.getOutputStream();
        if (!connection.connect(10_000, TimeUnit.MILLISECONDS)) {
            connection.close();
            throw new java.io.IOException("adb connect refused: " + device.address);
        }
        return new ShellResult(connection);
    }
}
