/*
 * Manages the service's floating overlay windows. Camera preview windows are keyed by channel in
 * windows, and every change to them happens under that map's lock. Clock, air-condition, record
 * and sphere windows are held as single fields, and string-keyed FloatingWindows are kept in
 * floatingManager. While started, refreshTask polls the display state every five seconds and
 * applyState pushes speed, temperature and edge into the air and sphere windows. applyHidden
 * switches every view's visibility on the UI thread. attachSurface maps a channel to a camera id
 * and asks the remote host to draw into a Surface.
 */
package com.elreto.diplus.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import agent.DisplayStateProvider;
import castdevices.DeviceTable;
import castdevices.DeviceCollector;
import castsync.CastRegistry;
import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.castremote.helper.YcsBroadcastReceiver;
import com.elreto.diplus.cmd.ConditionCmdStore;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.floating.DipWindow;
import com.elreto.diplus.floating.FloatingWindow;
import com.elreto.diplus.floating.ShortcutWebView;
import com.elreto.diplus.floating.WindowRegistry;
import com.elreto.diplus.logic.LogicDisplayState;
import com.elreto.diplus.ui.common.MyGLSurfaceView;
import com.elreto.diplus.ui.common.SphereView;
import app.cpumonitor.CpuMonitorController;
import app.calverel.DispatchConsumer;
import app.display.DisplayCreateTask;
import app.display.DisplayRegistry;
import app.display.ScreenOrientationManager;
import dispatch.ButtonClickListener;
import app.handlers.ButtonTableUtil;
import app.handlers.DispatchTask;
import app.handlers.FloatingWindowBase;
import app.util.AppUtils;
import app.util.CallbackThread;
import app.util.DeviceFeatures;
import util.IndexedTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class FloatingWindowManager {
	public final MainService service;
	public final DisplayRegistry displayRegistry;
	/**
	 * String-keyed registry used by showFloating; its windows map is also the lock for replacing
	 * an entry.
	 */
	public final WindowRegistry floatingManager = new WindowRegistry();

	public WindowManager windowManager;
	public SharedPreferences preferences;
	/**
	 * Read only when AirConditionWindow attaches its view, so changing it later does not affect a
	 * view that is already attached.
	 */
	public boolean showNowCondition = false;
	public volatile boolean busy;

	/**
	 * Fixed 900x500 window; applyState fills in its speed, temperature and visibility.
	 */
	public final class AirConditionWindow extends FloatingWindowBase {
		public final FloatingWindowManager owner = FloatingWindowManager.this;
		public TextView nowConView, modeView;
		/**
		 * -101 means no reading yet. updateTemperature writes only values above -100, so the label
		 * keeps its layout text until a real temperature arrives. For example, 22 gives a label
		 * ending in 22℃.
		 */
		public int temperature = -101;

		public final void updateTemperature() {
			if (temperature > -100) {
				modeView.setText(
						"方控模式:" + "空调" + " " + "车内" + temperature + '℃');
			}
		}

		public AirConditionWindow(CallbackThread handler, WindowManager wm,
								  SharedPreferences prefs) {
			super(handler, "1", wm, prefs);
			width = 900;
			height = 500;
		}

		@Override
		public final void attachView(View rootView) {
			nowConView = (TextView) rootView.findViewById(R.id.nowCon);
			modeView = (TextView) rootView.findViewById(R.id.lblMode);
			// nowCon stays at its layout visibility unless the flag is set.
			if (showNowCondition) {
				nowConView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * The recording-status window: a timer label, hidden while recording is off; RecordWindowTask
	 * counts recordDuration up once a second while this is the manager's record window.
	 */
	public final class RecordWindow extends FloatingWindowBase {
		public final FloatingWindowManager owner = FloatingWindowManager.this;
		public TextView timeView;
		/**
		 * When false, applyHidden keeps this window GONE even while the manager is not hidden.
		 */
		public boolean recording;
		/** Seconds recorded so far, as last shown. */
		public int recordDuration;

		public RecordWindow(CallbackThread handler, WindowManager wm, SharedPreferences prefs) {
			super(handler, "cdr-record", wm, prefs);
		}

		@Override
		public final void attachView(View rootView) {
			timeView = (TextView) rootView.findViewById(R.id.recordTime);
		}
	}

	/**
	 * Its show() builds a dialog, either a native button table or a WebView, and then shows the
	 * base window.
	 */
	public final class SphereWindow extends FloatingWindowBase {
		public SphereView sphereView;
		public boolean visible;
		public AlertDialog dialog;
		/**
		 * Last edge applied by applyState, compared there so an unchanged edge posts nothing.
		 */
		public int edge = 0;

		@Override
		public final void close() {
			// Dismissing before super.close keeps the dialog from outliving its window.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			super.close();
		}

		/**
		 * The dialog is captured at construction; show() builds this listener after assigning the
		 * new dialog, so it refers to that one.
		 */
		public final class SphereDismissListener implements DialogInterface.OnDismissListener {
			public final SphereWindow owner;
			public WebView webView;
			public final AlertDialog dialog;

			public SphereDismissListener(SphereWindow owner, WebView webView) {
				this.owner = owner;
				this.dialog = owner.dialog;
				this.webView = webView;
			}

			@Override
			public final void onDismiss(DialogInterface dialog) {
				// The two WebViewCleanupTask steps run on either side of dropping this listener's
				// webView reference.
				SafeRunner.runQuietly(new WebViewCleanupTask(this, 0));
				webView = null;
				SafeRunner.runQuietly(new WebViewCleanupTask(this, 1));
			}
		}

		@Override
		public final void show() {
			// Any earlier dialog is dismissed first so only one is showing at a time.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = null;
			String path = AppUtils.cuiRootDir + "shortcutView.html";
			File f = new File(path);
			WebView webView = null;
			View view = null;
			// With no shortcutView.html under cuiRootDir, a native button table is built;
			// otherwise the WebView branch loads that file.
			if (!f.exists()) {
				MainService svc = service;
				DisplayStateProvider stateProvider = FloatingWindowManager.this.stateProvider;
				ControlButtons controls = new ControlButtons(svc, stateProvider);
				TableLayout rootView = (TableLayout) View.inflate(svc,
						R.layout.floating_shortcut, null);
				controls.stallButton = (Button) rootView.findViewById(R.id.btnStall);
				controls.stallButton.setVisibility(
						DeviceFeatures.hasStallSentry() ? View.VISIBLE : View.GONE);
				controls.cdrButton = (Button) rootView.findViewById(R.id.btnCdr);
				controls.iconOn = svc.getResources().getDrawable(R.drawable.ic_fiber_manual_record_24);
				controls.iconOff = svc.getResources().getDrawable(R.drawable.baseline_fiber_manual_record_24);
				Drawable iconQuick = svc.getResources().getDrawable(R.drawable.ic_cast_connected_24);
				Drawable iconMenu = svc.getResources().getDrawable(R.drawable.btn_menu);
				LogicDisplayState state = stateProvider.getDisplayState();
				// Any positive stallSentry or cdrMode value counts as on.
				controls.stallOn = state.stallSentry > 0;
				controls.cdrOn = state.cdrMode > 0;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(svc);
				// While recording, the live mode is used; otherwise the last saved mode is used.
				// Anything other than 2 becomes 1. For example, cdrMode 0 with a saved value of 3
				// gives cdrOn false and a mode of 1.
				controls.cdrMode = controls.cdrOn ? state.cdrMode : prefs.getInt("floating_last_cdr_mode", 1);
				if (controls.cdrMode != 2) {
					controls.cdrMode = 1;
				}
				// Writing the normalised mode back means the next show starts from 1 or 2.
				prefs.edit().putInt("floating_last_cdr_mode", controls.cdrMode).apply();
				// Listener index 0 handles the stall button and index 1 handles the CDR button.
				controls.stallButton.setOnClickListener(new ControlClickListener(controls, 0));
				controls.cdrButton.setOnClickListener(new ControlClickListener(controls, 1));
				controls.refreshLabels();
				int index = 0;
				YcsBroadcastReceiver recv = svc.ycsReceiver;
				List<Device> list;
				// Without a ycsReceiver the list is empty and no device buttons are added.
				if (recv == null) {
					list = new ArrayList<>();
				} else {
					ArrayList<Device> snapshot;
					// DeviceTable is copied while CastRegistry.LOCK is held, and the copy is then
					// walked outside the lock.
					synchronized (CastRegistry.LOCK) {
						snapshot = new ArrayList<>();
						DeviceTable.devices.forEach(new DeviceCollector(snapshot, 0));
					}
					list = new ArrayList<>(snapshot);
				}
				int quick = 0;
				while (index < list.size()) {
					Device device = list.get(index);
					if (device.quickstart) {
						Button button = new Button(svc);
						button.setText(svc.getString(R.string.ycs) + " " + device.name);
						button.setCompoundDrawablesWithIntrinsicBounds(iconQuick, null, null, null);
						button.setOnClickListener(new com.google.android.material.snackbar.a(1, controls, device));
						ButtonTableUtil.addButton(rootView, button);
						quick++;
						// The counter rises after each added button, so the loop stops after the
						// fifth quick-start device. Non-quickstart devices do not count.
						if (quick > 4) {
							break;
						}
					}
					index++;
				}
				// If there is no remote service or the call throws, names stays empty. The error
				// is logged only when wirelessAdbEnabled is set.
				DiplusDataService remote = stateProvider.getRemoteService();
				String names = "";
				if (remote != null) {
					try {
						names = remote.getNameById(0);
					} catch (Throwable e) {
						if (AppUtils.wirelessAdbEnabled)
							Log.i("diplus", "Ret", e);
					}
				}
				// Adds one menu button per key parsed from the remote name string.
				for (String name : ConditionCmdStore.parseKeys(names)) {
					Button button = new Button(svc);
					button.setText(name);
					button.setCompoundDrawablesWithIntrinsicBounds(iconMenu, null, null, null);
					button.setOnClickListener(new com.google.android.material.snackbar.a(2, controls, name));
					ButtonTableUtil.addButton(rootView, button);
				}
				view = rootView;
			} else {
				webView = ShortcutWebView.create(service,
						new ViewCallback(this), stateProvider);
				view = webView;
				webView.loadUrl("file:///" + path);
			}
			// The dialog wraps whichever view was built. The listener gets webView, which is null
			// on the native path.
			dialog = new AlertDialog.Builder(service).setView(view).create();
			dialog.setOnDismissListener(new SphereDismissListener(this, webView));
			// The window type depends on the API level and must be set before show() to take
			// effect.
			if (Build.VERSION.SDK_INT >= 26)
				dialog.getWindow().setType(2038);
			else
				dialog.getWindow().setType(2002);
			dialog.show();
			// Transparent background, no dimming and centred gravity are applied to the live
			// window after show().
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setGravity(Gravity.CENTER);
			super.show();
		}

		@Override
		public final void onEdgeChanged(int newEdge) {
			// Needs attachView to have run first, since sphereView is only set there.
			sphereView.setEdge(newEdge);
		}

		@Override
		public final void attachView(View rootView) {
			sphereView = (SphereView) rootView.findViewById(R.id.sphere);
		}

		public SphereWindow(CallbackThread handler, WindowManager wm,
							SharedPreferences prefs) {
			super(handler, "11", wm, prefs);
			edgeOffset = 50;
		}
	}

	/**
	 * Uses the manager's UI thread, window manager and preferences, so those are read at
	 * construction.
	 */
	public final class ClockWindow extends FloatingWindowBase {
		public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		public TextView timeView, dateView;

		/**
		 * Reschedules itself every 1000 ms only while this instance is still the manager's
		 * clockWindow. Replacing or clearing clockWindow ends the old chain at its next tick.
		 */
		public final Runnable ticker = new Runnable() {
			private final ClockWindow owner = ClockWindow.this;

			@Override
			public void run() {
				ClockWindow clock = owner;
				if (clockWindow != clock)
					return;
				Date currentTime = new Date();
				dateView.setText(dateFormat.format(currentTime));
				timeView.setText(timeFormat.format(currentTime));
				callbackThread.postDelayed(this, 1000L);
			}
		};

		public ClockWindow() {
			super(FloatingWindowManager.this.service.uiThread, "102",
					FloatingWindowManager.this.getWindowManager(), FloatingWindowManager.this.preferences);
		}

		@Override
		public final void onViewAttached(View rootView) {
		}

		@Override
		public final void attachView(View rootView) {
			timeView = (TextView) rootView.findViewById(R.id.nowTime);
			dateView = (TextView) rootView.findViewById(R.id.nowDate);
			// The first tick runs immediately so the labels are filled without waiting a second.
			ticker.run();
		}

		@Override
		public final void close() {
			// Cancelling the ticker before closing stops a pending tick from touching removed
			// views.
			callbackThread.cancelCallback(ticker);
			super.close();
		}
	}

	public final class CameraWindow extends FloatingWindowBase {
		/**
		 * The composite type yields "compositePano". Otherwise the name is cam, index, underscore
		 * and channel, with "_meter" appended when a display is given; for example, index 2,
		 * channel 3 with a display gives "cam2_3_meter".
		 */
		private static String nameOf(Display display, int index, int type, int channel) {
			if (type == -2147483647) {
				return "compositePano";
			}

			boolean meter = display != null;
			return "cam" + index + "_" + channel + (meter ? "_meter" : "");
		}

		public SurfaceView surfaceView;
		public MyGLSurfaceView glView;
		public volatile FisheyeGridParam gridParam;
		public final boolean composite;
		public final int index;
		public final int rotationIndex;
		public final boolean useTexture;
		/**
		 * state 2 marks the window as released. release sets it, and applyParams, surfaceCreated,
		 * dispatchTouch and onViewAttached check it.
		 */
		public int state, flag;
		/**
		 * Guards the rotation, mirror, crop, zoom, grid and glView fields shared between
		 * applyParams and attachView.
		 */
		public final Object paramLock = new Object();

		public Rect cropRect;
		public final float cropLeft;
		public final float cropTop;
		public final float cropRight;
		public final float cropBottom;
		public float zoom;
		/**
		 * The region and crop-region edges are all -1 when no rectangle was given.
		 */
		public final float regionLeft;
		public final float regionTop;
		public final float regionRight;
		public final float regionBottom;
		/**
		 * -1 means use the rotationIndex default. A negative input rotation is stored as its
		 * absolute value with mirror set.
		 */
		public int rotation;
		public boolean mirror;
		public Surface surface;
		/** The handle the logic host answered for surface (attachSurface); 0 while none is attached. */
		public int displayId;
		public final FloatingWindowManager owner = FloatingWindowManager.this;
		public int viewWidth;
		public int viewHeight;

		/**
		 * Does nothing once the window is released. For example, rotation -90 gives mirror true
		 * and rotation 90, while -1 falls back to rotationIndex (3 gives 270, 4 gives 90, anything
		 * else 0) when pushing to the GL view.
		 */
		public static void applyParams(CameraWindow window, int rotation, Rect cropRect, Rect region, FisheyeGridParam grid, float zoom) {
			synchronized (window.paramLock) {
				if (window.state == 2)
					return;
				if (rotation != -1) {
					window.mirror = rotation < 0;
					window.rotation = rotation < 0 ? -rotation : rotation;
				} else {
					window.rotation = -1;
					window.mirror = false;
				}
				// The crop rectangle is copied so later changes by the caller do not reach the
				// renderer.
				window.cropRect = cropRect == null ? null : new Rect(cropRect);
				window.zoom = Math.max(0.0F, zoom);
				window.gridParam = grid;
				MyGLSurfaceView view = window.glView;
				// Before attachView has run, glView is null; the stored values are then picked up
				// when attachView builds the renderer.
				if (view != null) {
					int rot = window.rotation;
					if (rot == -1) {
						rot = window.rotationIndex;
						if (rot == 3) {
							rot = 270;
						} else if (rot == 4) {
							rot = 90;
						} else {
							rot = 0;
						}
					}
					view.updateParams(grid, rot, window.mirror, window.cropRect, window.zoom);
				}
			}

			// Runs outside paramLock. A null region, or one at least 10 by 10, is posted to the
			// window; a smaller one such as 5x20 is ignored.
			if (region == null || (region.width() >= 10 && region.height() >= 10)) {
				window.post(new ButtonClickListener(28, window, region));
			}
		}

		public CameraWindow(Display display, int index, int type, int rotation, Rect cropRect, Rect region, Rect cropRegion, FisheyeGridParam grid, CallbackThread handler, WindowManager wm, SharedPreferences prefs, float zoom, int channel) {
			super(display, handler, nameOf(display, index, type, channel), wm, prefs);
			this.zoom = Math.max(0.0F, zoom);
			if (region != null) {
				regionLeft = region.left;
				regionTop = region.top;
				regionRight = region.right;
				regionBottom = region.bottom;
			} else {
				regionLeft = regionTop = regionRight = regionBottom = -1;
			}
			if (cropRegion != null) {
				cropLeft = cropRegion.left;
				cropTop = cropRegion.top;
				cropRight = cropRegion.right;
				cropBottom = cropRegion.bottom;
			} else {
				cropLeft = cropTop = cropRight = cropBottom = -1;
			}
			this.index = index;
			this.composite = type == -2147483647;
			// For a camera type, type mod 4 is used with 0 mapped to 4: type 7 gives 3 (default
			// 270°), type 8 gives 4 (90°) and type 5 gives 1 (0°).
			this.rotationIndex = this.composite ? type : (type % 4 != 0 ? type % 4 : 4);
			attached = true;
			if (rotation == -1) {
				this.rotation = -1;
				this.mirror = false;
			} else {
				this.mirror = rotation < 0;
				this.rotation = rotation < 0 ? -rotation : rotation;
			}
			this.gridParam = grid;
			// The composite view draws through the plain SurfaceView; every other type uses the GL
			// view.
			useTexture = !composite;
			this.cropRect = cropRect == null ? null : new Rect(cropRect);
		}

		@Override
		public final void attachView(View rootView) {
			synchronized (paramLock) {
				surfaceView = (SurfaceView) rootView.findViewById(R.id.camView);
				glView = (MyGLSurfaceView) rootView.findViewById(R.id.camTextureView);
				// Exactly one of the two views is used; the other is set to GONE.
				if (useTexture) {
					surfaceView.setVisibility(View.GONE);
					int rotation = this.rotation != -1 ? this.rotation
							: (rotationIndex == 3 ? 270 :
							(rotationIndex == 4 ? 90 : 0));
					Integer.toHexString(System.identityHashCode(glView));
					Objects.toString(cropRect);
					AdbHelper cache = AppUtils.appCache;
					TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
						private final CameraWindow owner = CameraWindow.this;

						@Override
						public void onSurfaceTextureAvailable(@NonNull SurfaceTexture st, int width, int height) {
							// When the texture becomes available, IndexedTask 17 takes the
							// SurfaceTexture; destruction releases the window.
							SafeRunner.runQuietly(new IndexedTask(17, owner, st));
						}

						@Override
						public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture st) {
							owner.release();
							return false;
						}

						@Override
						public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture st, int width, int height) {

						}

						@Override
						public void onSurfaceTextureUpdated(@NonNull SurfaceTexture st) {

						}

					};
					// A fisheye grid selects the fisheye setup; otherwise a CameraRenderer is
					// built from the stored region, crop and zoom.
					if (gridParam != null) {
						glView.initFisheye(listener, rotation, mirror, gridParam, viewWidth, viewHeight, zoom, cropRect);
					} else {
						MyGLSurfaceView view = glView;
						view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
						// An RGBA 8888 config with no depth or stencil buffer matches the
						// translucent holder format; context version 2 selects OpenGL ES 2.
						view.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
						view.setEGLContextClientVersion(2);
						MyGLSurfaceView.CameraRenderer renderer = new MyGLSurfaceView.CameraRenderer(view, rotation, mirror,
								regionLeft, regionTop, regionRight, regionBottom, cropLeft, cropTop, cropRight, cropBottom,
								viewWidth, viewHeight, null, zoom, cropRect);
						view.renderer = renderer;
						renderer.textureListener = listener;
						view.setRenderer(renderer);
						// With RENDERMODE_WHEN_DIRTY, frames are drawn only when a render is
						// requested, not continuously.
						view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
						view.rendererReady = true;
					}
				} else {
					glView.setVisibility(View.GONE);
					if (composite)
						surfaceView.getHolder().setFixedSize(750, 1446);
					surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
						private final CameraWindow owner = CameraWindow.this;

						@Override
						public void surfaceCreated(@NonNull SurfaceHolder holder) {
							// A surface created after release is not attached.
							if (owner.state == 2)
								return;
							SafeRunner.runQuietly(new IndexedTask(18, owner, holder));
						}

						@Override
						public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

						}

						@Override
						public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
							owner.release();
						}

					});
				}
			}
		}

		/**
		 * Marking state 2 first lets callbacks arriving afterwards bail out before CallbackTask
		 * runs.
		 */
		public final void release() {
			state = 2;
			SafeRunner.runQuietly(new CallbackTask(this, 0));
		}

		@Override
		public final boolean dispatchTouch(View view, int viewX, int viewY, int eventX, int eventY) {
			if (state == 2)
				return false;
			return super.dispatchTouch(view, viewX, viewY, eventX, eventY);
		}

		@Override
		public final void onViewAttached(View view) {
			// If the view attaches after release, task 19 is posted with a 1000 ms delay.
			if (state == 2) {
				callbackThread.postDelayed(new ButtonClickListener(19, this, view), 1000L);
			}
		}
	}

	/**
	 * Returns the value from the remote host's drawFrame, and RemoteException propagates to the
	 * caller. Note the argument order: viewHeight comes before type. For example, type 2 becomes
	 * cameraIdA, while an unknown type such as 9 becomes 0.
	 */
	public static int attachSurface(FloatingWindowManager owner, int viewHeight, int type, Surface surface, int viewWidth) throws RemoteException {
		MainService svc = owner.service;
		// the composite type is passed through unchanged, channels 1..4 map to camera ids
		if (type == 1) {
			type = AppUtils.cameraIdMain;
		} else if (type == 2) {
			type = AppUtils.cameraIdA;
		} else if (type == 3) {
			type = AppUtils.cameraIdB;
		} else if (type == 4) {
			type = AppUtils.cameraIdC;
		} else if (type != -2147483647) {
			type = 0;
		}
		return svc.getRemoteHost().drawFrame(surface, viewHeight, type, viewWidth);
	}

	/**
	 * Reposts itself every 5000 ms only while started and an air or sphere window exists. Once it
	 * stops, it must be posted again to resume.
	 */
	public final Runnable refreshTask = new Runnable() {
		private final FloatingWindowManager owner = FloatingWindowManager.this;

		@Override
		public void run() {
			boolean z = owner.started;
			if (z && (owner.airWindow != null || owner.sphereWindow != null)) {
				owner.applyState(owner.stateProvider.getDisplayState());
				owner.service.postDelayed(this, 5000L);
			}
		}
	};

	/**
	 * Holds the two toggle buttons, their icons and flags. The buttons and icons must be set
	 * before refreshLabels runs.
	 */
	public static final class ControlButtons {
		public Button stallButton;
		public Button cdrButton;
		public Drawable iconOn;
		public Drawable iconOff;
		public boolean stallOn;
		public boolean cdrOn;
		public int cdrMode;

		/**
		 * The on or off flag picks the icon and label; cdrMode 2 picks the omnidirectional
		 * strings, and any other mode the panorama ones.
		 */
		public final void refreshLabels() {
			TextView view;
			int text;
			if (cdrOn) {
				cdrButton.setCompoundDrawablesWithIntrinsicBounds(iconOn, null, null, null);
				view = cdrButton;
				text = cdrMode == 2 ? R.string.fv_omnidirectional_cdr_on : R.string.fv_panorama_cdr_on;
			} else {
				cdrButton.setCompoundDrawablesWithIntrinsicBounds(iconOff, null, null, null);
				view = cdrButton;
				text = cdrMode == 2 ? R.string.fv_omnidirectional_cdr_off : R.string.fv_panorama_cdr_off;
			}
			view.setText(text);
			if (stallOn) {
				stallButton.setCompoundDrawablesWithIntrinsicBounds(iconOn, null, null, null);
				view = stallButton;
				text = R.string.fv_stall_sentry_on;
			} else {
				stallButton.setCompoundDrawablesWithIntrinsicBounds(iconOff, null, null, null);
				view = stallButton;
				text = R.string.fv_stall_sentry_off;
			}
			view.setText(text);
		}

		public final DisplayStateProvider stateProvider;
		public ControlButtons(MainService service, DisplayStateProvider stateProvider) {
			this.stateProvider = stateProvider;
		}
	}

	/**
	 * Camera windows keyed by channel, with the composite view under the composite sentinel key.
	 * This map is also the lock for every camera-window change.
	 */
	public final SparseArray<CameraWindow> windows = new SparseArray<>();
	public final SparseIntArray windowModes = new SparseIntArray(4);
	public final DisplayStateProvider stateProvider;

	public CpuMonitorController cpuMonitor;
	public ScreenOrientationManager orientationManager;
	public ClockWindow clockWindow;
	public AirConditionWindow airWindow;
	public RecordWindow recordWindow;
	public SphereWindow sphereWindow;
	/**
	 * Gates applyState, notifyStateChanged and refreshTask.
	 */
	public boolean started = false;
	/** Set through the binder's setPaused: while true every floating window's view is hidden. */
	public volatile boolean hidden;

	/** Applies hidden to the windows on the UI thread; nothing while the manager is stopped. */
	public final void notifyStateChanged() {
		if (started) {
			service.uiThread.post2(this::applyHidden);
		}
	}

	/** Shows or hides every floating window's view as hidden says; runs on the UI thread. */
	public final void applyHidden() {
		int visibility = hidden ? View.GONE : View.VISIBLE;
		synchronized (windows) {
			for (int i = 0; i < windows.size(); i++) {
				View root = windows.valueAt(i).rootView;
				if (root != null) {
					root.setVisibility(visibility);
				}
			}
		}
		// The record window also stays hidden while it is not recording.
		if (recordWindow != null && recordWindow.rootView != null) {
			recordWindow.rootView.setVisibility(
					hidden || !recordWindow.recording ? View.GONE : View.VISIBLE);
		}
		FloatingWindowBase[] others = {clockWindow, airWindow, sphereWindow};
		for (FloatingWindowBase window : others) {
			if (window != null && window.rootView != null) {
				window.rootView.setVisibility(visibility);
			}
		}
	}

	public final WindowManager getWindowManager() {
		if (windowManager == null) {
			// Fetched lazily from the service on first use; "window" is the window service name.
			windowManager = (WindowManager) service.getSystemService("window");
		}
		return windowManager;
	}

	public final void removeAllWindows() {
		synchronized (windows) {
			// Repeatedly releases and removes index 0 until the map is empty.
			while (windows.size() > 0) {
				windows.valueAt(0).release();
				windows.removeAt(0);
			}
		}
	}

	public final void removeWindow(int channel) {
		synchronized (windows) {
			CameraWindow r1 = windows.get(channel, null);
			if (r1 != null) {
				// The entry leaves the map before release, so lookups under the lock no longer
				// find it. An absent channel is a no-op.
				windows.remove(channel);
				r1.release();
			}
		}
	}

	public final void applyState(LogicDisplayState state) {
		// A null state or a stopped manager does nothing.
		if (state == null || !started)
			return;
		if (airWindow != null) {
			airWindow.post(new SpeedTextTask(airWindow, state.speed));
			// The temperature field is set on the caller's thread, while the speed text and
			// visibility changes are posted to the window.
			airWindow.temperature = state.cabinTemperature;
			airWindow.post(new ViewVisibilityTask(airWindow, 0));
		}
		// The edge is stored even when the window is hidden, but the view update is posted only
		// while it is visible.
		if (sphereWindow != null && sphereWindow.edge != state.edge) {
			sphereWindow.edge = state.edge;
			if (sphereWindow.visible) {
				sphereWindow.post(new ViewTask(state.edge, 1, sphereWindow));
			}
		}
	}

	/**
	 * Only one composite window may exist; a second call returns early. Height is 86% of the real
	 * screen height, and width keeps the 750:1446 ratio: 1920 gives 1651 and round(1651*750/1446)
	 * = 856.
	 */
	public final void showTordeDex(Display display, int index, Rect region) {
		synchronized (windows) {
			CameraWindow r1 = windows.get(-2147483647, null);
			if (r1 != null)
				return;
			r1 = new CameraWindow(display, index, -2147483647, 0, null, null, null, null, service.uiThread, getWindowManager(), preferences, 0.0F, -2147483647);
			float scale = 0.86F;
			int height = Math.max((int) (AppUtils.getRealMetrics2(service).heightPixels * scale), 1);
			r1.width = Math.max(1, Math.round(height * 750.0F / 1446.0F));
			r1.height = height;
			// With no region the window gets default placement; otherwise it is placed at the
			// region, at least 10 by 10.
			if (region == null) {
				r1.init(R.layout.floating_bird_view, service);
			} else {
				r1.create(service, R.layout.floating_bird_view, region.left, region.top, Math.max(region.width(), 10), Math.max(region.height(), 10));
			}
			windows.put(-2147483647, r1);
		}
	}

	public final void hideWindow(int channel, Display display) {
		synchronized (windows) {
			CameraWindow r1 = windows.get(channel);
			// Removed only if the window shows on the given display; removeWindow re-enters the
			// same lock.
			if (r1 != null && r1.isShownOn(display)) {
				removeWindow(channel);
			}
		}
	}

	public final void postToWindow(int channel, Display display, DispatchConsumer task) {
		synchronized (windows) {
			CameraWindow r2 = windows.get(channel);
			if (r2 != null && r2.isShownOn(display)) {
				// The task is wrapped in a DispatchTask and posted to the window. It is dropped if
				// the channel has no window or the window is on another display.
				r2.post(new DispatchTask(0, r2, task));
			}
		}
	}

	public final void showPanorama(Display display, int channel, Rect region, float zoom) {
		DisplayRegistry registry = displayRegistry;
		MainService s = service;
		WindowManager display1 = getWindowManager();
		SharedPreferences prefs = preferences;
		// Removal and recreation happen under displayViews, so another thread holding that lock
		// never sees the channel half replaced.
		synchronized (registry.displayViews) {
			registry.removeDisplay(channel);
			SafeRunner.runQuietly(new DisplayCreateTask(registry, display, s, channel, display1, prefs, region, zoom));
		}
	}

	public final void showFloating(Display param, String id, DipWindow win) {
		WindowRegistry fm = floatingManager;
		MainService s = this.service;
		WindowManager manager = getWindowManager();
		SharedPreferences prefs = preferences;
		DisplayStateProvider provider = stateProvider;
		synchronized (fm.windows) {
			// Any window with the same id is closed first. The nested lock on the same map
			// re-enters, and if creation fails the error is logged only under wirelessAdbEnabled,
			// leaving the id unregistered.
			fm.closeWindow(id);
			try {
				synchronized (fm.windows) {
					FloatingWindow window = new FloatingWindow(param,
							s.uiThread, id, manager, prefs, win, provider);
					window.init(0, s);
					fm.windows.put(id, window);
				}
			} catch (Throwable e) {
				if (AppUtils.wirelessAdbEnabled)
					Log.i("diplus", "NoRet", e);
			}
		}
	}

	/**
	 * Only the service, state provider and display registry are set here; the window manager is
	 * fetched on first use.
	 */
	public FloatingWindowManager(MainService service) {
		this.service = service;
		stateProvider = new DisplayStateProvider(service);
		displayRegistry = new DisplayRegistry(service);
	}
}
