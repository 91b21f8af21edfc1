/*
 * A SessionListener whose only action on its owner is to release it when a stop is requested. The
 * kind argument is accepted by the constructor but not kept.
 */
package app.calverel;

import android.util.Log;

import app.util.AppUtils;
import com.elreto.diplus.common.AdbHelper;
import jt808.session.SessionListener;

public final class RecorderListener implements SessionListener {
	public final ReleasableHolder owner;


	public RecorderListener(ReleasableHolder owner, int kind) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onData(byte[] bytes) {
	}

	@Override
	public final void onOpened() {
		AdbHelper adbHelper = AppUtils.adbHelper;
	}

	@Override
	public final void onClosed() {
		AdbHelper adbHelper = AppUtils.adbHelper;
	}

	@Override
	public final void onFailure(Throwable error) {
		Log.getStackTraceString(error);
		AdbHelper adbHelper = AppUtils.adbHelper;
	}

	@Override
	public final void onStopRequested() {
		AdbHelper adbHelper = AppUtils.adbHelper;
		this.owner.release();
	}
}
