package app.dispatch2;

import android.media.MediaCodec;
import android.widget.TextView;

import app.screen.ScreenRecorder;
import app.util.AppUtils;

import com.elreto.diplus.cmd.ActionDispatcher;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.ui.modern.usage.ModernVehicleDataFragment;
import com.elreto.diplus.ui.setting.DiYcsFragment;

import java.nio.ByteBuffer;

/**
 * Runnable that does one of a few fixed jobs on its target, picked by kind. The target must be of
 * the type that the kind expects.
 */
public final class DispatchTask implements Runnable {
    public final Object target;
    public final int kind;

    public DispatchTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8: {
                // Screen recording video thread: drains the encoder to its end of stream, which
                // stop() signals and waits for, so the frames it still holds reach the segment.
                ScreenRecorder recorder = (ScreenRecorder) target;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                try {
                    while (true) {
                        MediaCodec codec = recorder.encoder;
                        if (codec == null) {
                            return;
                        }
                        int index = codec.dequeueOutputBuffer(info, 10000L);
                        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The video track of each segment is made from this format (writeFrame waits for it).
                            synchronized (recorder.lock) {
                                recorder.format = codec.getOutputFormat();
                            }
                            continue;
                        }
                        if (index < 0) {
                            continue;
                        }
                        ByteBuffer buffer = codec.getOutputBuffer(index);
                        // Codec-config buffers are carried by the output format, not written.
                        if (buffer != null && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            recorder.writeFrame(buffer, info);
                        }
                        codec.releaseOutputBuffer(index, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            return;
                        }
                    }
                } catch (Throwable error) {
                    AppUtils.logMessage("P2000 录屏视频线程结束:" + error);
                }
                return;
            }
            case 10:
                ((LogicServiceClient) target).reconnect();
                return;
            case 24: {
                // Writes the labels marked dirty since the last flush to their bound views.
                ModernVehicleDataFragment fragment = (ModernVehicleDataFragment) target;
                ModernVehicleDataFragment.FieldAdapter adapter = fragment.adapter;
                synchronized (fragment.lock) {
                    fragment.flushScheduled = false;
                    for (int index = 0; index < fragment.dirty.length; index++) {
                        if (!fragment.dirty[index]) {
                            continue;
                        }
                        fragment.dirty[index] = false;
                        TextView view = adapter == null ? null : adapter.valueViews[index];
                        if (view != null) {
                            view.setText(fragment.labels[index]);
                        }
                    }
                    if (fragment.textPending) {
                        fragment.textPending = false;
                        if (adapter != null && adapter.liveHolder != null) {
                            adapter.liveHolder.binding.batteryValue.setText(fragment.heroState);
                        }
                    }
                    if (adapter != null && adapter.liveHolder != null) {
                        adapter.liveHolder.refreshHeroText();
                    }
                }
                return;
            }
            default: {
                // The device list changed: the rows are rebuilt like on resume.
                DiYcsFragment fragment = (DiYcsFragment) target;
                if (fragment.itemsGroup != null && DiYcsFragment.devices != null) {
                    fragment.itemsGroup.removeAll();
                    DiYcsFragment.devices.forEach(new ActionDispatcher(fragment, 6));
                }
            }
        }
    }
}
