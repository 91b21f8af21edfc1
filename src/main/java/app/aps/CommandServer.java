/*
 * Holds the command server's port, command listener and listening channel, which AcceptHandler
 * reads for each accept. Its work runs on a thread named CmdSer.
 */
package app.aps;

import androidx.annotation.RequiresApi;

import com.elreto.diplus.ui.setting.BackgroundTask;

import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;

@RequiresApi(api = 26)
public final class CommandServer {
    public AsynchronousServerSocketChannel serverChannel;

    public Thread thread;
    public final int port;
    public final CommandListener listener;

    /**
     * Any earlier thread is interrupted and dropped before a new one starts, so this method keeps
     * a reference to only one thread.
     */
    public final void restartThread() {
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
            this.thread = null;
        }
        Thread thread2 = new Thread(new BackgroundTask(this, 5), "CmdSer");
        this.thread = thread2;
        thread2.start();
    }

    public CommandServer(int port, CommandListener listener) {
        this.listener = listener;
        this.port = port;
    }

    public interface CommandListener {
        void onCommand(AsynchronousSocketChannel socketChannel, byte[] request);
    }
}
