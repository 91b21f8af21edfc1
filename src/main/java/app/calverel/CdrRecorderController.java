package app.calverel;

import android.hardware.IBYDCameraService;
import android.os.Handler;
import android.util.Log;

import app.dvr.config.DvrSettings;
import app.util.AppUtils;
import app.vehicle.DiplusStateSync;
import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.common.StorageManagerBase;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.ServiceContext;

import java.util.ArrayList;

public final class CdrRecorderController {
	public TransformingEncoder encoder;
	public int state = 0;
	public boolean stopped;
	public final Object lock = new Object();
	public final RecordStorageManager storageManager = RecordStorageManager.INSTANCE;
	public DvrSettings settings;
	public Handler handler;
	public DiplusStateSync muxer;
	public ServiceContext service;
	public IBYDCameraService cameraService;
	public boolean cameraOpened = false;
	public boolean paused = false;
	public CameraUserCallback cameraUserCallback;
	public ArrayList storagePaths;
	public HealthCheckTask healthTask;
	public long nextCheckTime;
	public StorageStateListener listener;

	/**
	 * On ACC_OFF, the next periodic check is pushed 60 s later, the storage manager is marked
	 * suppressed and muxer2 is disabled. Storage is re-evaluated for every type.
	 */
	public final synchronized void onPathChange(PathChangeType type) {
		if(type == PathChangeType.ACC_OFF) {
			this.nextCheckTime = System.currentTimeMillis() + 60000;
			this.storageManager.markSuppressed();
			TransformingEncoder transformingEncoder = this.encoder;
			if(transformingEncoder != null && transformingEncoder.muxer2 != null) {
				transformingEncoder.muxer2.setEnabled(false);
			}
		}

		this.switchStorage(type, "状态检查");
	}
	public final boolean stop() {
		synchronized (this.lock) {
			// Setting stopped under the lock makes onDone and the ready callback skip their work
			// afterwards.
			this.stopped = true;
			this.cameraOpened = false;
			this.state = 0;
			if(this.healthTask != null) {
				this.handler.removeCallbacks(this.healthTask);
				this.healthTask = null;
			}

			if(this.storageManager != null) {
				this.storageManager.removeListener(this.listener);
			}

			return this.releaseEncoder();
		}
	}

	/**
	 * Callers in this package hold lock. The field is nulled before shutdown. Errors are swallowed
	 * and only logged while wireless adb is enabled.
	 */
	public final boolean releaseEncoder() {
		if(this.encoder == null) {
			return false;
		}

		((P2000Service) this.service).clientStates.remove(this.muxer);
		this.muxer = null;
		try {
			TransformingEncoder encoder1 = this.encoder;
			this.encoder = null;
			encoder1.shutdown();
		}
		catch(Throwable error) {
			if(AppUtils.wirelessAdbEnabled) {
				Log.i("diplus", "NoRet", error);
			}
		}

		AppUtils.logMessage("记录仪退出");
		return true;
	}

	public final void switchStorage(PathChangeType changeType, String reason) {
		if(this.encoder == null) {
			return;
		}

		String bestPath = this.storageManager.pickBestDisk(this.storagePaths).getRecordPath();
		// The encoder is reconnected only when the best disk path differs from its current one.
		if(!bestPath.equals(this.encoder.outputPath)) {
			AppUtils.logMessage("[CdrRear] 切换存储: " + this.encoder.outputPath + " -> " + bestPath + "，原因: " + reason + "，类型: " + changeType);
			this.encoder.connect(bestPath, this.settings.getKeepGb(bestPath), this.settings.getMaxFolderGb(bestPath), this.handler, changeType);
		}
	}

	/**
	 * Health loop that reposts itself every 5 s. In state 1 it starts a recorder if the camera is
	 * free. In state 2 or more it watches output and storage. In state 0 it ends without
	 * reposting.
	 */
	public final class HealthCheckTask implements Runnable {
		public final int index;
		public final int retries;
		public final String label;

		public HealthCheckTask(int cameraIndex) {
			this.index = cameraIndex;
			this.retries = 0;
			this.label = "";
		}

		@Override
		public final void run() {
			synchronized(CdrRecorderController.this.lock) {
				CdrRecorderController recorder = CdrRecorderController.this;
				int state = recorder.state;
				if(state != 1) {
					if(state >= 2) {
						TransformingEncoder encoder = recorder.encoder;
						if(encoder == null || encoder.isOutputStalled()) {
							AppUtils.logMessage("记录仪长时间无输出,等待重启");
							CdrRecorderController.this.releaseEncoder();
							CdrRecorderController.this.state = 1;
						}
						else {
							// Only the first storage path decides between state 2 and state 3
							// (storage unavailable).
							boolean storageOk = ((StorageManagerBase.StorageDisk)CdrRecorderController.this.storagePaths.get(0)).isAvailable();
							CdrRecorderController.this.state = !storageOk ? 3 : 2;
							long now = System.currentTimeMillis();
							// onPathChange synchronizes on this while lock is already held, so the
							// lock order is lock, then this.
							if(now > CdrRecorderController.this.nextCheckTime) {
								CdrRecorderController.this.onPathChange(PathChangeType.CHECK);
							}
						}
					}
					else {
						return;
					}
				}
				else if(!recorder.cameraOpened) {
					SafeRunner.<Integer>callOrDefault(new RecorderTask(this.index, this.retries, CdrRecorderController.this, CdrRecorderController.this.service, this.label), -1);
				}

				CdrRecorderController.this.handler.postDelayed(this, 5000);
			}
		}
	}
}
