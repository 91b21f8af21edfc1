/*
 * Serves two unrelated roles chosen by the constructor mode, both using the state and resource
 * fields. Mode 1 makes resource a LinkedBlockingDeque of ByteBuffers and state a closed flag, used
 * by readBytes, takeBuffer and close. Any other mode leaves both fields at their defaults until
 * enableEchoCancel stores an AcousticEchoCanceler in resource and the effect's earlier enabled
 * state in state. releaseEffect then restores that state and releases the effect.
 */
package app.events;

import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

// 模式 1 作为推送流的缓冲队列使用，其他模式用来持有 AcousticEchoCanceler
public final class AecBufferPool {
    // 队列模式下是关闭标记，AEC 模式下是原来的启用状态
    public boolean state;
    // 队列模式下是 LinkedBlockingDeque，AEC 模式下是 AcousticEchoCanceler
    public Object resource;

    /**
     * Any mode other than 1 leaves resource null and state false, which enableEchoCancel reads as
     * "no effect created yet".
     */
    public AecBufferPool(int mode) {
        if (mode != 1) {
            return;
        }
        this.state = false;
        this.resource = new LinkedBlockingDeque<ByteBuffer>();
    }

    public boolean enableEchoCancel(AudioRecord recorder, boolean use) {
        // 流程说明：
        // 如果已经启动，状态一致返回 true，否则返回 false
        // 如果还没有启动，创建并切换到目标状态，失败时清理掉并返回 false
        AcousticEchoCanceler cancel = (AcousticEchoCanceler) resource;
        // Once an effect exists, this only compares and never changes it. For example, an enabled
        // effect with use=false returns false.
        if (cancel != null) {
            return cancel.getEnabled() == use;
        }

        if (recorder == null) {
            Log.w("DiPlusAEC", "录音尚未就绪，AEC 未启用");
            return false;
        }

        int session = recorder.getAudioSessionId();
        try {
            if (!AcousticEchoCanceler.isAvailable()) {
                Log.w("DiPlusAEC", "系统不提供 AEC，session=" + session);
                // When the system has no AEC, a request to disable counts as met (true), while a
                // request to enable fails (false).
                return !use;
            }
            cancel = AcousticEchoCanceler.create(session);
            resource = cancel;
            // create() may return null. resource is then null too, so there is nothing to clean
            // up.
            if (cancel == null) return false;
            // Saves the effect's enabled state before changing it, so that releaseEffect can put
            // it back.
            state = cancel.getEnabled();
            int result = cancel.setEnabled(use);
            boolean enabled = cancel.getEnabled();
            Log.i("DiPlusAEC", "pid=" + android.os.Process.myPid()
                    + " session=" + session
                    + " previous=" + state
                    + " result=" + result
                    + " enabled=" + enabled
                    + " control=" + cancel.hasControl());
            // Succeeds only if setEnabled returned 0, the effect now matches the request and this
            // app has control. Anything else falls through to cleanup.
            if (result == 0 && enabled == use && cancel.hasControl()) {
                return true;
            }
        } catch (Throwable throwable) {
            Log.w("DiPlusAEC", "启用失败 session=" + session, throwable);
        }
        //  启动失败，需要清理掉
        releaseEffect();
        return false;
    }

    // 恢复 状态
    public synchronized boolean releaseEffect() {
        // A null resource means there is no effect to restore, which is reported as success.
        AcousticEchoCanceler instance = (AcousticEchoCanceler) resource;
        if (instance == null) {
            return true;
        }
        // resource is cleared before restoring, so a later enableEchoCancel creates a fresh effect
        // even if the restore throws.
        resource = null;
        boolean released = false;
        try {
            released = instance.setEnabled(state) == 0;
            Log.i("DiPlusAEC", "恢复原状态=" + state + " success=" + released);
        } catch (Throwable throwable) {
            Log.w("DiPlusAEC", "恢复失败", throwable);
        } finally {
            // The effect is released even when the restore failed; a failed release forces the
            // result to false.
            try {
                instance.release();
            } catch (Throwable throwable) {
                Log.w("DiPlusAEC", "释放失败", throwable);
                released = false;
            }
        }
        return released;
    }

    // 关闭，进行通知 取出等待
    @SuppressWarnings("unchecked")
    public void close() {
        // close() is not synchronized, so it can run while readBytes or takeBuffer holds the
        // monitor and is blocked in takeFirst. It sets the closed flag and offers a 1-byte
        // sentinel; the woken reader sees state true and throws. A second call does nothing.
        if (state) {
            return;
        }
        // 通知 所 有 取出等待
        state = true;
        ((LinkedBlockingDeque<ByteBuffer>) resource).offer(ByteBuffer.allocate(1));
    }

    // 取出 Buffer 直到数据足够
    @SuppressWarnings("unchecked")
    public synchronized ByteBuffer readBytes(int size) throws IOException, InterruptedException {
        // A negative size or a closed queue throws. A size of 0 returns an empty buffer without
        // taking anything.
        if (size < 0 || state) {
            throw new IOException("BufferNew error");
        }

        ByteBuffer buffer = ByteBuffer.allocate(size);

        // Copies whole buffers from the head until size is covered. For example, with size=100 and
        // a head buffer holding 60 bytes, all 60 are copied and size becomes 40. If the next
        // buffer holds 70, only 40 are copied and the remaining 30 go back to the head.
        while (size > 0) {
            ByteBuffer next = ((LinkedBlockingDeque<ByteBuffer>) resource).takeFirst();
            // 如果 已经 关闭 取出 ，通知 取出 返回失败
            if (state) {
                throw new IOException("BufferNew error");
            }
            int remaining = next.remaining();
            if (remaining <= size) {
                buffer.put(next);
                size -= remaining;
            } else {
                int original = next.limit();
                next.limit(next.position() + size);
                buffer.put(next);
                // Restoring the limit keeps the uncopied bytes readable, since put() has already
                // advanced position past the copied part.
                next.limit(original);
                // 请注意，不能直接 next.reset 哦。
                ((LinkedBlockingDeque<ByteBuffer>) resource).offerFirst(next);
                size = 0;
            }
        }

        buffer.flip();
        return buffer;
    }

    // 取出等待
    @SuppressWarnings("unchecked")
    public synchronized ByteBuffer takeBuffer() throws IOException, InterruptedException {
        // 如果 已经 关闭，返回 失败
        if (state) {
            throw new IOException("BufferNew error");
        }

        // Blocks until data arrives or close() offers its sentinel.
        ByteBuffer buffer = ((LinkedBlockingDeque<ByteBuffer>) resource).takeFirst();
        // 如果 之前进入等待，再唤醒时如果 已经 关闭，返回 失败
        if (state) {
            throw new IOException("BufferNew error");
        }

        return buffer;
    }

}
