/*
 * Runs one of several small callbacks picked by the integer tag given at construction: tag 0 tells
 * an activity listener it is ready, tags 1 to 4 release a pending audio buffer's data, tag 5 logs
 * a throwable, tag 6 detaches a recorder from its device, and any other tag ignores a Boolean.
 */
package com.elreto.diplus.activity;

import app.audio.AlawDecoder;
import app.byd.DataRecorder;
import app.util.AppUtils;

import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
	public final int which;

	public ActionConsumer(int which) {
		this.which = which;
	}

	@Override
	public void accept(Object value) {
		// The value's type must match the tag, or the cast throws ClassCastException.
		switch (which) {
			case 0:
				((NaviActivity.ActivityListener) value).onReady();
				break;
			case 1:
				var buffer = (AlawDecoder.PendingBuffer) value;
				buffer.data.release();
				break;
			case 2:
				buffer = (AlawDecoder.PendingBuffer) value;
				buffer.data.release();
				break;
			case 3:
				buffer = (AlawDecoder.PendingBuffer) value;
				buffer.data.release();
				break;
			case 4:
				buffer = (AlawDecoder.PendingBuffer) value;
				buffer.data.release();
				break;
			case 5:
				var throwable = (Throwable) value;
				AppUtils.logMessage("实时喊话失败：" + throwable);
				break;
			case 6:
				DataRecorder recorder = (DataRecorder) value;
				recorder.device.unregisterListener(recorder);
				break;
			default:
				// The colour panel's listener until its dialog sets one: it takes the value and does nothing.
				Boolean origin = (Boolean) value;
				break;
		}
	}
}
