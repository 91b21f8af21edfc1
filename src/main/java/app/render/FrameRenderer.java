/*
 * Draws frames from a SurfaceTexture as three textured quads onto the view surface, sends a
 * time-throttled copy to a second EGL surface with a scaled presentation time, and optionally
 * reads frames back as RGB bytes. A consumer thread calls takeFrame, which sets drawState to 1 and
 * waits on readyMonitor. Over two later drawFrame calls the render thread copies the pixels into
 * the PBO (state 2), then maps them into readBuffer (state 3) and notifies. Readback exists only
 * when both frame dimensions are positive. release tears down GL objects under surfaceLock.
 */
package app.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.TextureView;

import app.storage.DirectBufferHolder;
import app.storage.TimeScaler;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.CommandDispatcher;

import app.util.AppUtils;

import egl.EglHolder;
import egl.RenderTask;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class FrameRenderer implements
	SurfaceTexture.OnFrameAvailableListener,
	FrameSink
{
	public EglHolder eglHolder;
	public int viewportWidth;
	public int viewportHeight;
	public final Object surfaceLock = new Object();
	public int viewWidth;
	public int viewHeight;
	public FloatBuffer vertexBuffer;
	public FloatBuffer texCoordBuffer;
	public ShortBuffer indexBuffer;
	public final int[] vaoHandle = new int[1];
	public final int[] bufferHandles = new int[2];
	public final int[] texHandle = new int[1];
	/**
	 * The framebuffer, renderbuffer and PBO handles are used only when hasReadback is true, and
	 * release deletes them under the same condition.
	 */
	public final int[] fboHandle = new int[1];
	public final int[] rboHandle = new int[1];
	public final int[] pboHandle = new int[1];
	public int programHandle;
	public int[] textureIds;
	public SurfaceTexture surfaceTexture;
	public TextureView.SurfaceTextureListener listener;
	public final int frameWidth;
	public final int frameHeight;
	public final boolean hasReadback;
	// Readback state: 0 idle, 1 readback requested, 2 pixels copied into the PBO, 3 frame ready
	public volatile int drawState = 0;
	public float[] vertexArr;
	public float[] texCoordArr;
	public short[] indexArr;
	public DirectBufferHolder readBuffer;
	/**
	 * Holds the timestamp of the draw whose pixels went into the PBO, and is copied into
	 * readBuffer.length once they are mapped.
	 */
	public long frameTimestamp;
	public final Object readyMonitor = new Object();
	public final TimeScaler timeScaler = new TimeScaler(15);
	public boolean paused = false;
	public boolean released = false;
	public long lastFrameMillis;
	/**
	 * A value of zero or less turns off the throttle in takeFrame.
	 */
	public int minIntervalMillis;
	public boolean stopped = false;
	public long lastDrawTime = 0L;
	/**
	 * Presentation times are in nanoseconds, so one second of timestamps separates frames sent to
	 * the second surface.
	 */
	public long frameIntervalNanos = 1000000000L;
	public long lastEmittedTime = Long.MIN_VALUE;

	public FrameRenderer(int frameWidth, int frameHeight) {
		// Twelve xyz vertices form three quads: the top-left quadrant, the top-right quadrant and
		// the bottom half of clip space.
		vertexArr = new float[]{
			-1.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f,
			-1.0f, 1.0f, 0.0f,
			0.0f, 1.0f, 0.0f,
			0.0f, 0.0f, 0.0f,
			1.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f,
			1.0f, 1.0f, 0.0f,
			-1.0f, -1.0f, 0.0f,
			1.0f, -1.0f, 0.0f,
			-1.0f, 0.0f, 0.0f,
			1.0f, 0.0f, 0.0f};
		// The top-left quad shows the texture's right quarter (u 0.75 to 1), the top-right quad
		// its left quarter (u 0 to 0.25), and the bottom half its middle half. v runs from 1 at
		// the lower edge to 0 at the upper edge.
		texCoordArr = new float[]{
			0.75f, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f,
			1.0f, 0.0f, 0.0f, 1.0f, 0.25f, 1.0f,
			0.0f, 0.0f, 0.25f, 0.0f, 0.25f, 1.0f,
			0.75f, 1.0f, 0.25f, 0.0f, 0.75f, 0.0f};
		// Each quad is split into two triangles, such as 0,1,2 and 1,2,3, giving 18 indices.
		indexArr = new short[]{0, 1, 2, 1, 2, 3, 4, 5, 6, 5, 6, 7, 8, 9, 10, 9, 10, 11};
		// init runs before the final fields are set, so an override must not rely on frameWidth,
		// frameHeight or hasReadback.
		init();
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.hasReadback = frameWidth > 0 && frameHeight > 0;
	}

	public final long toPresentationTime(long contentTime) {
		return (Long) SafeRunner.callOrDefault(new androidx.media3.exoplayer.upstream.experimental.a(this, contentTime, 3), 0L);
	}

	public void init() {
		allocateBuffers();
	}

	/**
	 * Allocates direct native-order buffers at 4 bytes per float and 2 per short, so 36 floats
	 * take 144 bytes and 18 shorts 36 bytes. Each position is reset to 0 so GL reads from the
	 * start.
	 */
	public final void allocateBuffers() {
		vertexBuffer = ByteBuffer.allocateDirect(vertexArr.length * 4).order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		((Buffer) vertexBuffer.put(vertexArr)).position(0);
		texCoordBuffer = ByteBuffer.allocateDirect(texCoordArr.length * 4).order(ByteOrder.nativeOrder())
			.asFloatBuffer();
		((Buffer) texCoordBuffer.put(texCoordArr)).position(0);
		ByteBuffer indexBytes = ByteBuffer.allocateDirect(indexArr.length * 2);
		indexBytes.order(ByteOrder.nativeOrder());
		indexBuffer = indexBytes.asShortBuffer();
		indexBuffer.put(indexArr);
		((Buffer) indexBuffer).position(0);
	}

	@Override
	public final void onFrameAvailable(SurfaceTexture st) {
		SafeRunner.runQuietly(new CommandDispatcher(15, this, st));
	}

	/**
	 * Setting programHandle to 0 after the deletes makes a repeated call skip the GL teardown.
	 */
	public final void release() {
		released = true;
		AppUtils.logMessage("sr");
		synchronized (surfaceLock) {
			if (surfaceTexture != null) {
				SafeRunner.runQuietly(new RenderTask(this, 2));
			}
			if (programHandle != 0) {
				GLES30.glBindVertexArray(0);
				GLES20.glBindTexture(36197, 0);
				GLES20.glDeleteTextures(1, textureIds, 0);
				GLES20.glDeleteProgram(programHandle);
				if (hasReadback) {
					GLES20.glBindFramebuffer(36160, 0);
					GLES20.glBindFramebuffer(36009, 0);
					GLES20.glBindBuffer(35051, 0);
					GLES20.glDeleteFramebuffers(1, fboHandle, 0);
					GLES20.glDeleteRenderbuffers(1, rboHandle, 0);
					GLES20.glDeleteBuffers(1, pboHandle, 0);
				}
				programHandle = 0;
			}
		}
	}

	public void stopCapture() {
		AppUtils.logMessage("sc");
		SafeRunner.runQuietly(new RenderTask(this, 3));
	}

	/**
	 * Returns the shared readBuffer, which the next readback refills, or null when throttled or
	 * when woken without a finished frame. With minIntervalMillis 100, a call 50 ms after the last
	 * request returns null.
	 */
	public final DirectBufferHolder takeFrame() throws InterruptedException {
		// A finished frame that was never consumed is dropped, and a fresh one is requested.
		if (drawState == 3) {
			drawState = 0;
		}
		// While a request is in flight (state 1 or 2), the call returns null at once.
		if (drawState == 0) {
			if (minIntervalMillis > 0) {
				long now = System.currentTimeMillis();
				if (now - lastFrameMillis < minIntervalMillis) {
					return null;
				}
				lastFrameMillis = now;
			}
			drawState = 1;
			synchronized (readyMonitor) {
				// The state is checked under the monitor, so a frame completed before this point
				// is returned without waiting.
				if (drawState != 3) {
					readyMonitor.wait();
				}
			}
			if (drawState == 3) {
				drawState = 0;
				return readBuffer;
			}
		}
		return null;
	}

	public void drawFrame(long timestamp) {
		GLES20.glDrawElements(4, indexArr.length, 5123, 0);
		// With lastDrawTime 0, a timestamp of 1.2e9 presents and becomes the new lastDrawTime, and
		// a later 2.0e9 is skipped.
		if (eglHolder != null && timestamp - lastDrawTime >= frameIntervalNanos) {
			lastDrawTime = timestamp;
			// The viewport is switched for the second surface, and the view surface and its
			// viewport are restored afterwards, so the readback blit reads from the view.
			eglHolder.makeCurrent(1);
			GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
			GLES20.glDrawElements(4, indexArr.length, 5123, 0);
			// Presentation time is scaled relative to the first presented frame
			long baseTime = timeScaler.baseTimestamp;
			long presentationTime;
			if (baseTime == -1L) {
				timeScaler.baseTimestamp = timestamp;
				presentationTime = timestamp;
			} else {
				// Uses integer division: baseTime 1000, timestamp 1300 and a factor of 3 give
				// 1100.
				presentationTime = (timestamp - baseTime) / timeScaler.factor + baseTime;
			}
			EGLExt.eglPresentationTimeANDROID(eglHolder.display, eglHolder.surfaces[1], presentationTime);
			EGL14.eglSwapBuffers(eglHolder.display, eglHolder.surfaces[1]);
			eglHolder.makeCurrent(0);
			GLES20.glViewport(0, 0, viewWidth, viewHeight);
		}
		if (hasReadback) {
			// The blit flips the view vertically while scaling it to frameWidth by frameHeight,
			// and glReadPixels with offset 0 writes into the bound PBO. Mapping is left to the
			// next draw.
			if (drawState == 1) {
				GLES20.glBindFramebuffer(36008, 0);
				GLES20.glBindFramebuffer(36009, fboHandle[0]);
				GLES30.glBlitFramebuffer(0, viewHeight, viewWidth, 0, 0, 0, frameWidth, frameHeight, 16384, 9728);
				GLES20.glBindFramebuffer(36160, fboHandle[0]);
				GLES20.glBindBuffer(35051, pboHandle[0]);
				GLES30.glReadPixels(0, 0, frameWidth, frameHeight, 6407, 5121, 0);
				GLES20.glBindFramebuffer(36160, 0);
				GLES20.glBindFramebuffer(36009, 0);
				GLES20.glBindBuffer(35051, 0);
				frameTimestamp = timestamp;
				drawState = 2;
			} else if (drawState == 2) {
				GLES20.glBindBuffer(35051, pboHandle[0]);
				// The buffer is sized at 3 bytes per RGB pixel, so 640x360 maps 691200 bytes. A
				// null map leaves the state at 2, and the mapping is retried on the next draw.
				ByteBuffer mapData = (ByteBuffer) GLES30.glMapBufferRange(35051, 0, frameWidth * frameHeight * 3, 1);
				if (mapData != null) {
					((Buffer) readBuffer.buffer).position(0);
					readBuffer.buffer.put(mapData);
					((Buffer) readBuffer.buffer).flip();
					readBuffer.length = frameTimestamp;
					GLES30.glUnmapBuffer(35051);
					GLES20.glBindBuffer(35051, 0);
					// State 3 is set before notify, so takeFrame's check under the monitor sees
					// the finished frame.
					drawState = 3;
					synchronized (readyMonitor) {
						readyMonitor.notify();
					}
				}
			}
		}
	}
}
