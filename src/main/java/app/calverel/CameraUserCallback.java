/*
 * A binder callback that the camera service calls about other users of the recorder's camera.
 * matchesCamera picks out events from another package on the camera index of the recorder's health
 * task. Open events then mark the camera as taken, release the encoder and set state 1.
 * onCloseCamera clears cameraOpened so the health check may start recording again.
 */
package app.calverel;

import android.hardware.IBYDCameraUser;

public final class CameraUserCallback extends IBYDCameraUser.Stub {
	public final CdrRecorderController recorder;


	public CameraUserCallback(CdrRecorderController cdrRecorderController) {
		super();
		this.recorder = cdrRecorderController;
	}

	public final int getCameraId() {
		// Reads the index from the recorder's current health task each time, so it follows
		// whichever task is installed.
		return this.recorder.healthTask.index;
	}

	@Override
	public final String getPackageName() {
		return "com.elreto.diplus";
	}

	/**
	 * Only the two keys shown get a value. Any other key yields null.
	 */
	public final String getProperty(String key) {
		if("native".equals(key)) {
			return "true";
		}

		if("camera_type".equals(key)) {
			return "android";
		}

		return null;
	}

	public final boolean onCloseCamera(IBYDCameraUser user, int cameraId) {
		if(this.matchesCamera(user, cameraId)) {
			CdrRecorderController cdrRecorderController = this.recorder;
			cdrRecorderController.cameraOpened = false;

		}

		return false;
	}

	public final boolean onError(String message, int status) {
		return false;
	}

	public final boolean onOpenCamera(IBYDCameraUser user, int cameraId) {
		if(this.matchesCamera(user, cameraId)) {
			this.onCameraBusy();
		}

		return false;
	}

	/**
	 * Returns true whether or not the event matched. A match also frees the camera first.
	 */
	public final boolean onPreOpenCamera(IBYDCameraUser user, int cameraId) {
		if(this.matchesCamera(user, cameraId)) {
			this.onCameraBusy();
			return true;
		}

		return true;
	}

	/**
	 * Events from this app's own package are ignored, so its own camera opens do not stop its
	 * recording.
	 */
	public final boolean matchesCamera(IBYDCameraUser user, int cameraId) {
		String userPackage = user.getPackageName();
		boolean isOwner = "com.elreto.diplus".equals(userPackage);
		return !isOwner && cameraId == this.recorder.healthTask.index;
	}

	/**
	 * Checks twice: once unlocked, then again under the recorder lock. Of two racing calls, only
	 * one releases the encoder and sets state 1.
	 */
	public final void onCameraBusy() {
		CdrRecorderController controller = this.recorder;
		if(controller.cameraOpened) {
			return;
		}

		synchronized(controller.lock) {
			if(controller.cameraOpened) {
			}
			else {
				CdrRecorderController cdrRecorderController = this.recorder;
				cdrRecorderController.cameraOpened = true;
				cdrRecorderController.releaseEncoder();
				this.recorder.state = 1;
			}
		}
	}
}
