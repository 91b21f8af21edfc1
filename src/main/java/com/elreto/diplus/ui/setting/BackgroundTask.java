/*
 * Runs one of fourteen jobs chosen by kind, on whichever thread executes it, and casts target to
 * the type that job needs. The jobs are: clearing a settings image, applying a color panel,
 * restoring a theme font, closing a stream, serving commands, putting the screen to sleep, showing
 * reboot text, running Lua or tests, ticking a clock, freeing storage, probing a recording, or
 * stopping a service handler. Each kind must be paired with a matching target, since a mismatch
 * fails with ClassCastException at run time. Any kind outside 0 to 12 falls to the service-handler
 * branch.
 */
package com.elreto.diplus.ui.setting;

import android.media.MediaExtractor;
import android.os.PowerManager;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.common.ImagePreference;
import com.elreto.diplus.ui.common.ImgPreference;
import com.elreto.diplus.ui.theme.KzbEditorModel;
import com.elreto.logic.lua.LuaRuntime;
import com.elreto.media.DipStream2Mp4;

import app.command.RunnerDelegate;
import app.theme.editor.ColorPickerView;
import app.theme.editor.EditorTaskRunner;
import net.NettyClient;
import app.aps.AcceptHandler;
import app.aps.CommandServer;
import app.storage.FreeSpaceKeeper;
import stream.StreamCloser;
import tester.TestRunner;
import app.ticker.SecondTicker;
import app.util.PowerManagerHelper;
import worker.ServiceHandler2;

import io.netty.channel.ChannelFuture;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class BackgroundTask implements Runnable {
    public final int kind;
    /**
     * Object whose runtime type must match kind, for example a RtvsSettingFragment for 0 or a
     * CommandServer for 5.
     */
    public final Object target;

    public BackgroundTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RtvsSettingFragment rtvsSettingFragment = (RtvsSettingFragment) this.target;
                // Clearing the image and calling notifyChanged lets the preference redraw without
                // its picture; cases 0 and 1 do the same for two fragment types.
                ImagePreference imagePreference = rtvsSettingFragment.imagePreference;
                imagePreference.image = null;
                imagePreference.notifyChanged();
                return;
            case 1:
                ToolsSettingFragment toolsSettingFragment = (ToolsSettingFragment) this.target;
                ImgPreference imgPreference = toolsSettingFragment.imgPreference;
                imgPreference.image = null;
                imgPreference.notifyChanged();
                return;
            case 2:
                ColorPickerView.ColorPickerPanel colorPickerPanel = (ColorPickerView.ColorPickerPanel) this.target;
                int i = ((ColorPickerView.ColorPickerPanel) null).DEFAULT_GRAVITY;
                colorPickerPanel.applyHsv();
                return;
            case 3:
                KzbEditorModel kzbEditorModel = (KzbEditorModel) this.target;
                // Skips the restore when another editor task is running or no theme is loaded, so
                // a request made while busy is dropped, not queued.
                if (!kzbEditorModel.busy && kzbEditorModel.hasTheme()) {
                    kzbEditorModel.runTask(new EditorTaskRunner(kzbEditorModel, 3), R.string.theme_font_restored, R.string.theme_font_restore_failed);
                    return;
                }
                return;
            case 4:
                StreamCloser streamCloser = (StreamCloser) this.target;
                streamCloser.getClass();
                // Both extractors are created here and released right after the quiet task
                // returns, so that task must not keep using them.
                MediaExtractor mediaExtractor1 = new MediaExtractor();
                MediaExtractor mediaExtractor2 = new MediaExtractor();
                SafeRunner.runQuietly(new androidx.camera.core.processing.j_2(streamCloser, 19, mediaExtractor1, mediaExtractor2));
                mediaExtractor1.release();
                mediaExtractor2.release();
                NettyClient nettyClient3 = streamCloser.owner.client;
                if (nettyClient3 != null) {
                    // Waits on each pending write in turn; an interrupted wait is ignored and the
                    // loop goes on to the next future.
                    Iterator it = nettyClient3.pendingWrites.iterator();
                    while (it.hasNext()) {
                        try {
                            ((ChannelFuture) it.next()).sync();
                        } catch (InterruptedException unused) {
                        }
                    }
                }
                // The consumer receives 0 only after every pending write has been waited on.
                streamCloser.consumer.accept(0);
                return;
            case 5:
                CommandServer commandServer = (CommandServer) this.target;
                commandServer.getClass();
                try {
                    commandServer.serverChannel = AsynchronousServerSocketChannel.open();
                    androidx.core.view.i_2.u(commandServer.serverChannel, new InetSocketAddress(commandServer.port));
                    androidx.core.view.i_2.t(commandServer.serverChannel, new AcceptHandler(commandServer));
                    // Joining the current thread never finishes on its own, so this parks the
                    // worker once the accept handler is set up; an interrupt, or an IOException
                    // during setup, ends the task silently.
                    Thread.currentThread().join();
                    return;
                } catch (IOException | InterruptedException unused2) {
                    return;
                }
            case 6:
                PowerManager localPowerManager = (PowerManager) this.target;
                // Sleep is requested only when the screen status is nonzero, so a status of 0 does
                // nothing.
                if (PowerManagerHelper.getScreenStatus(localPowerManager) != 0) {
                    PowerManagerHelper.goToSleep(localPowerManager);
                    return;
                }
                return;
            case 7:
                ((RunnerDelegate) this.target).hostPort.displayText("reboot");
                return;
            case 8:
                LuaRuntime.Session session = (LuaRuntime.Session) this.target;
                try {
                    session.execute();
                    return;
                } finally {
                    // The session's executor is shut down even when execute throws, and that
                    // exception still propagates to the caller.
                    session.executor.shutdownNow();
                }
            case 9:
                TestRunner testRunner = (TestRunner) this.target;
                testRunner.getClass();
                // Builds the JSON report by hand; with three tests of which two pass, it ends with
                // "total":3,"passed":2,"failed":1.
                StringBuilder stringBuilder = new StringBuilder("{\"success\":true,\"results\":[");
                try {
                    // Copying into a LinkedHashSet drops duplicate names while keeping first-seen
                    // order, so each name runs once.
                    Set<String> it = new LinkedHashSet(testRunner.tests.get());
                    int i3 = 0;
                    int i4 = 0;
                    for (String str : it) {
                        // Checking the interrupt flag before each test lets a stop request end the
                        // loop; the thrown exception lands in the catch below and becomes a
                        // failure report with the message test stopped.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("test stopped");
                        }
                        // i3 counts the entries already written, so a comma precedes every entry
                        // except the first.
                        if (i3 > 0) {
                            stringBuilder.append(',');
                        }
                        TestRunner.Result result = TestRunner.runTest(str);
                        i3++;
                        if (result.passed) {
                            i4++;
                        }
                        stringBuilder.append("{\"name\":\"").append(TestRunner.escape(str)).append("\",\"passed\":").append(result.passed).append(",\"message\":\"").append(TestRunner.escape(result.message)).append("\"}");
                    }
                    stringBuilder.append("],\"total\":").append(i3).append(",\"passed\":").append(i4).append(",\"failed\":").append(i3 - i4).append('}');
                    testRunner.report = stringBuilder.toString();
                } catch (Throwable th) {
                    try {
                        // String.valueOf turns a null message into the text null before escaping,
                        // and the partial success output is discarded.
                        testRunner.report = new StringBuilder().append("{\"success\":false,\"msg\":\"").append(TestRunner.escape(String.valueOf(th.getMessage()))).append("\"}").toString();
                        testRunner.getClass();
                    } catch (Throwable th2) {
                        testRunner.getClass();
                        // If writing the failure report itself throws, the running thread is still
                        // released before the error is rethrown.
                        synchronized (testRunner) {
                            if (testRunner.runningThread == Thread.currentThread()) {
                                testRunner.runningThread = null;
                            }
                        }
                        throw th2;
                    }
                }
                testRunner.getClass();
                synchronized (testRunner) {
                    // runningThread is cleared only if it still names this thread, so a newer run
                    // that replaced it keeps its claim.
                    if (testRunner.runningThread == Thread.currentThread()) {
                        testRunner.runningThread = null;
                    }
                }
                return;
            case 10:
                SecondTicker secondTicker = (SecondTicker) this.target;
                synchronized (secondTicker) {
                    // Clearing pendingTask under the lock marks the scheduled tick as consumed; a
                    // ticker stopped in the meantime gets no update.
                    secondTicker.pendingTask = null;
                    if (!secondTicker.running) {
                        return;
                    }
                }
                long currentTimeMillis = secondTicker.clock.getAsLong();
                secondTicker.calendar.setTimeInMillis(currentTimeMillis);
                // Calendar field 2 is MONTH and counts from zero, hence the +1: a time in March
                // yields 2 + 1 = 3. Fields 5, 11, 12 and 13 are day of month, hour of day, minute
                // and second.
                secondTicker.update(69, secondTicker.calendar.get(2) + 1);
                secondTicker.update(70, secondTicker.calendar.get(5));
                secondTicker.update(71, secondTicker.calendar.get(11));
                secondTicker.update(72, secondTicker.calendar.get(12));
                secondTicker.update(113, secondTicker.calendar.get(13));
                synchronized (secondTicker) {
                    // running is checked again because a stop may have happened during the
                    // updates; the next tick is aligned from the same time that was just shown.
                    if (secondTicker.running) {
                        secondTicker.scheduleAligned(currentTimeMillis);
                    }
                }
                return;
            case 11:
                FreeSpaceKeeper freeSpaceKeeper = (FreeSpaceKeeper) this.target;
                freeSpaceKeeper.ensureFreeSpace(0L);
                freeSpaceKeeper.enforceQuota();
                return;
            case 12:
                ((DipStream2Mp4) this.target).probe();
                return;
            default:
                ServiceHandler2 serviceHandler2 = (ServiceHandler2) this.target;
                serviceHandler2.getClass();
                try {
                    // A failure in stop is printed and swallowed, so running becomes false whether
                    // or not stop succeeded.
                    serviceHandler2.stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                serviceHandler2.running = false;
                return;
        }
    }
}
