/*
 * Adapts the P2000 service and a command channel to SessionTimer's metric-source and listener
 * interfaces. Most getters read straight from the service's data snapshot or status fields. The
 * timer callbacks do one of three things: send a packed seven-byte frame over the connected link
 * session, start a sound on the navigation stream, or summarize stored peak samples for a time
 * window against two accepted ranges.
 */
package com.elreto.diplus.host.persistent;

import com.elreto.diplus.service.P2000Service;

import channel.CommandChannel;
import app.calverel.PeakBuffer;
import app.byd.EventIds;
import link.LinkSession;
import app.metrics.SessionTimer;
import app.util.AppUtils;
import util.ByteUtils;
import app.util.SystemConstants;

public final class DeviceStateAdapter implements SessionTimer.MetricSource, SessionTimer.Listener {
    public final P2000Service service;
    public final CommandChannel commandChannel;

    public DeviceStateAdapter(P2000Service service, CommandChannel commandChannel) {
        this.service = service;
        this.commandChannel = commandChannel;
    }

    @Override public long getTimestamp() { return service.getData().timestamp; }
    /**
     * The deadline is the wall-clock time read at each call, not a stored value.
     */
    @Override public long getDeadline() { return System.currentTimeMillis(); }
    @Override public boolean isEnabled() { return service.getData().state == EventIds.ACTIVE; }
    /**
     * Odd activeState values count as active. For example, 3 gives 3 % 2 == 1, but a negative odd
     * value gives -1 in Java and counts as inactive.
     */
    @Override public boolean isActive() { return service.status.activeState % 2 == 1; }
    @Override public double getRatio() { return service.getData().ratio; }
    @Override public double getAverage() { return service.getData().average; }
    @Override public int getDepth() { return service.status.depth; }
    @Override public int getCount() { return service.status.count; }
    @Override public int getCapacity() { return service.status.capacity; }
    @Override public int getMinLevel() { return service.status.minLevel; }
    @Override public int getMaxLevel() { return service.status.maxLevel; }
    @Override public void onWindow(int code, int flag, int firstValue, int secondValue) {
        try {
            CommandChannel channel = commandChannel;
            // The connected check, the session read and the queueing all run under the channel's
            // monitor, so they form one step with respect to other code locking the same channel.
            synchronized (channel) {
                if (!channel.connected) return;
                LinkSession session = channel.session;
                String address = session.peer.address;
                // 两个数值各占两字节，65535 及以上保持 0xFFFF 占位。
                byte[] bs = new byte[]{-121, (byte) code, (byte) flag, -1, -1, -1, -1};
                if (firstValue < 65535) ByteUtils.putUInt16(firstValue, bs, 3);
                if (secondValue < 65535) ByteUtils.putUInt16(secondValue, bs, 5);
                // The encoded frame is addressed to the session's peer and is queued on the
                // session rather than written here.
                byte[] response = session.codec.encode(address, 3975, bs);
                session.queueResponse(response);
            }
        }
        catch (Throwable throwable) {
            // Any failure is swallowed, including a null session or peer, so a broken link never
            // propagates into the timer.
            return;
        }
    }
    @Override public void onIdle() {
        HostMediaController media = service.media;
        int audio = SystemConstants.streamNavi;
        // A failed start is only logged; it is not retried.
        HostMediaController.Result result = media.startSound(audio);
        if (!result.isSuccess()) {
            AppUtils.logMessage("P2000 前车提示音启动失败:" + result);
        }
    }
    @Override public SessionTimer.PeakResult createResult(long startTime, long endTime, int baselineMin, int baselineMax, int baselineRatioMin, int baselineRatioMax) {
        // The peak samples are read for the window from startTime to endTime, and each criterion
        // is then checked against its own range.
        PeakBuffer.Bucket samples = this.service.readPeaks(startTime, endTime);
        // A non-positive lower bound means the criterion imposes no requirement, so its flag
        // starts true; otherwise the flag becomes true only when some sample falls inside the
        // range.
        boolean baseline = baselineMin <= 0;
        boolean ratio = baselineRatioMin <= 0;
        short[] values = samples.values;
        int observedMax = 0;
        int observedRatio = 0;
        if (values != null) {
            // 每条记录占 5 个值，第 2 个和第 4 个参与比较。
            for (int sampleCount = 0; sampleCount + 4 < values.length; sampleCount += 5) {
                short baselineValue = values[sampleCount + 1];
                short ratioValue = values[sampleCount + 3];
                // Negative lower bounds are clamped to 0, so negative samples never match. A
                // matching sample of 0 still sets the flag while observedMax stays 0.
                if (baselineValue >= Math.max(baselineMin, 0) && baselineValue <= baselineMax) {
                    observedMax = Math.max(observedMax, baselineValue);
                    baseline = true;
                }
                if (ratioValue >= Math.max(baselineRatioMin, 0) && ratioValue <= baselineRatioMax) {
                    observedRatio = Math.max(observedRatio, ratioValue);
                    ratio = true;
                }
            }
        }
        // The result passes when either criterion holds. For example, with baselineMin 10,
        // baselineMax 50 and a sample value of 30, observedMax becomes 30 and the result passes
        // even if no ratio value fits.
        return new SessionTimer.PeakResult(baseline || ratio, observedMax, observedRatio);
    }
}
