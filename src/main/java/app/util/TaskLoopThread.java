/*
 * Runs an optional start task once on its own thread, then repeats a loop task, with a volatile
 * flag for stop requests. start clears the flag before the thread begins. shutdown sets it and
 * keeps interrupting and joining. run reads it only after a loop pass returns false.
 */
package app.util;

import android.util.Log;

import com.elreto.diplus.safe.SafeRunner;

import java.io.IOException;

/**
 * 定时任务线程<br>
 * 启动后先执行 {@link #startTask}，返回 false 则线程结束<br>
 * 之后循环执行 {@link #loopTask}，返回 true 时立即再次执行，返回 false 时若已停止则退出，否则睡眠后再执行<br>
 * {@link #shutdown} 设置停止标志并反复中断线程，直到线程结束
 */
public final class TaskLoopThread extends Thread {

    public final ThrowingTask loopTask, startTask;
    // 为 true 表示线程已停止或已请求停止
    public volatile boolean running = true;

    /**
     * Sleep after a false pass, in milliseconds. 33 allows at most about 30 idle passes per
     * second.
     */
    public long intervalMillis = 33;

    public interface ThrowingTask {
        boolean run() throws IOException, InterruptedException;
    }

    public TaskLoopThread(String name, ThrowingTask startTask, ThrowingTask loopTask) {
        super(name);
        this.loopTask = loopTask;
        this.startTask = startTask;
    }

    public final void shutdown() {
        // The flag is set before interrupting, so the next false pass exits instead of sleeping.
        running = true;
        while (isAlive()) {
            try {
                interrupt();
                //noinspection BusyWait
                join(3000);
            } catch (Throwable exception) {
                if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", exception);
            }
        }
    }

    @Override
    public final void run() {
        if (startTask != null) {
            // Boolean.FALSE is the default passed to SafeRunner.callOrDefault.
            if (!SafeRunner.callOrDefault(
                    () ->
                            startTask.run(),Boolean.FALSE)) {
                running = true;
                return;
            }
        }
        do {
            // A true result skips both the stop check and the sleep, so a task that keeps
            // returning true never sees shutdown.
            if (!SafeRunner.callOrDefault(() -> loopTask.run(),Boolean.FALSE)) {
                if (running) {
                    AppUtils.logMessage("thread exit");
                    return;
                }
                try {
                    // An interrupt from shutdown ends the sleep early. It is caught, and the next
                    // pass runs before the flag is read.
                    Thread.sleep(intervalMillis);
                } catch (Throwable exception) {
                    if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", exception);
                }
            }
        } while (true);
    }

    @Override
    public final synchronized void start() {
        // The field starts true, so clearing it here lets run sleep instead of exiting after its
        // first false pass.
        this.running = false;
        super.start();
    }
}
