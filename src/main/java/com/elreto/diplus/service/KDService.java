/*
 * Accessibility service that takes hardware key events and turns them into command-cycle advances,
 * phrase broadcasts or routed key handling, and that injects media keys for the rest of the app.
 * onServiceConnected starts MainService if it is not running, publishes the static instance, goes
 * foreground, and fills the static phrase lists and pano command cycles once per process.
 * onKeyEvent offers each key first to MainService's input controller for capture, then to the
 * KeyStateMachine listener, and otherwise to a KeyRouter tied to MainService's background thread.
 * onAccessibilityEvent watches one call dialog and clicks its confirm button from a worker thread.
 */
package com.elreto.diplus.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

import config.ConfigHolder;
import app.handlers.FloatingWindowBase;
import keyinput.KeyRouter;
import keyinput.KeyStateMachine;
import app.util.AppUtils;
import app.util.CallbackThread;
import app.util.KeyMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class KDService extends AccessibilityService {
	/**
	 * Hidden MediaSessionManager method looked up by reflection once per process; null is passed
	 * as the lookup's default, and dispatchKey only logs while it is null.
	 */
	public static Method dispatchMediaKeyMethod;
	public MediaSessionManager mediaSessionManager;
	/**
	 * Set in onServiceConnected and cleared first thing in onDestroy; dispatchKey reads it to
	 * reach mediaSessionManager.
	 */
	public static KDService instance;
	public long lastEventTime = 0;
	public String lastText = "";
	/**
	 * True while a confirm-button worker thread is running, so one dialog starts at most one
	 * clicker.
	 */
	public boolean pending = false;
	/**
	 * Built lazily by getKeyState and nulled in onDestroy, so the next connection rebuilds it.
	 */
	public KeyStateMachine keyState;
	/**
	 * Rebuilt in onKeyEvent whenever MainService's background handler changes; closed and nulled
	 * in onDestroy.
	 */
	public KeyRouter router;
	
	/**
	 * Static phrase lists shared by every service instance in the process; onServiceConnected adds
	 * a default entry only to an empty list, and the listener's onRelease sends them through
	 * MainService.sendStrings.
	 */
	public static final ArrayList<String> tempDownWords = new ArrayList<>();
    public static final ArrayList<String> fanUpWords = new ArrayList<>();
	public static final ArrayList<String> tempUpWords = new ArrayList<>();
    public static final ArrayList<String> acOffWords = new ArrayList<>();
    public static final ArrayList<String> fanDownWords = new ArrayList<>();
    public static final ArrayList<String> acAutoWords = new ArrayList<>();

	/**
	 * Created once in onServiceConnected and advanced by the listener's onPress; they are null
	 * until the first connection.
	 */
	public static KeyMap.CommandCycle panoFront, panoRear, panoSide, panoRight, panoLeft;

    @Override
    public final void onServiceConnected() {
        SafeRunner.runQuietly(() -> {
                KDService service = this;
                // MainService is started only when it has no instance; from API O a service
                // started while the app is in the background must use startForegroundService.
                if (MainService.instance == null) {
                    Intent intent = new Intent(service, MainService.class);
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        service.startForegroundService(intent);
                    } else {
                        service.startService(intent);
                    }
                }

				// The instance is published and the state reset to 0 before onSync, so onSync
				// posts the state-0 task to the window.
				instance = service;
                final KeyStateMachine state = service.getKeyState();
                state.state = 0;
                state.listener.onSync();

                Log.d("diplus", "KD onServiceConnected");
                super.onServiceConnected();
                // Drops any earlier foreground notification before the new one is posted under id
                // 1235 below.
                service.stopForeground(true);

				Notification.Builder builder = new Notification.Builder(service);
                // Notification channels exist only from API 26; on older releases the builder is
                // used without a channel.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel channel = new NotificationChannel(
                            "CHANNEL_van_diplus_KeyDown_ID",
                            "CHANNEL_van_diplus_KeyDown_ID",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    channel.setShowBadge(true);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
						manager.createNotificationChannel(channel);
					}
                    builder.setChannelId("CHANNEL_van_diplus_KeyDown_ID");
                }
                builder.setContentTitle("迪加方控已启用")
					.setContentText("")
					.setSmallIcon(R.mipmap.ic_diplus);

				service.startForeground(1235, builder.build());

                AccessibilityServiceInfo serviceInfo = service.getServiceInfo();
                if (serviceInfo == null) {
                    serviceInfo = new AccessibilityServiceInfo();
                }
                // The bits are ORed in, so flags and event types already in the service info stay
                // set; a blank info is used if none was returned.
                serviceInfo.flags |= 0x00000010 | 0x00000020 | 0x00000040;
				serviceInfo.eventTypes |= 0x00400000 | 0x00000001;
                serviceInfo.notificationTimeout = 500;
                service.setServiceInfo(serviceInfo);
				

                service.mediaSessionManager = (MediaSessionManager) service.getSystemService(Context.MEDIA_SESSION_SERVICE);

                if (dispatchMediaKeyMethod == null) {
					dispatchMediaKeyMethod = SafeRunner.callOrDefault(new SafeRunner.ResultTask<Method>() {
						@Override
						public Method call() throws NoSuchMethodException {
							return MediaSessionManager.class.getMethod("dispatchMediaKeyEvent", KeyEvent.class, boolean.class);
						}
					}, null);
                }

                // Each list gets its default phrase only when empty, so repeated connections add
                // no duplicates and entries placed there earlier are kept.
                if (tempUpWords.size() == 0) {
                    tempUpWords.add("迪加空调升温");
                }
                if (tempDownWords.size() == 0) {
                    tempDownWords.add("迪加空调降温");
                }
                if (acOffWords.size() == 0) {
                    acOffWords.add("迪加关空调");
                }
                if (fanUpWords.size() == 0) {
                    fanUpWords.add("迪加升风速" );
                }
                if (fanDownWords.size() == 0) {
                    fanDownWords.add("迪加降风速");
                }
                if (acAutoWords.size() == 0) {
                    acAutoWords.add("迪加空调自动");
                }

                // Same once-only pattern: an existing cycle, and the position it has reached,
                // survives reconnects.
                if (KDService.panoFront == null) {
                    KeyMap.CommandCycle action = newAction();
                    KDService.panoFront = action;
                    action.setSource("迪加全景前视角/迪加全景前广角");
                }

				if (KDService.panoRear == null) {
					KeyMap.CommandCycle action = newAction();
					KDService.panoRear = action;
					action.setSource("迪加全景后视角/迪加全景后广角");
				}

				if (KDService.panoSide == null) {
					KeyMap.CommandCycle action = newAction();
					KDService.panoSide = action;
					action.setSource("迪加全景左右视角");
				}

				if (KDService.panoRight == null) {
					KeyMap.CommandCycle action = newAction();
					KDService.panoRight = action;
					action.setSource("迪加全景右视角");
				}

				if (KDService.panoLeft == null) {
					KeyMap.CommandCycle action = newAction();
					KDService.panoLeft = action;
					action.setSource("迪加全景左视角");
				}
        });
    }


	/**
	 * Builds an empty CommandCycle with a fresh ItemMapper(0); its source is set by the caller.
	 */
	public static KeyMap.CommandCycle newAction() {
		ItemMapper mapper = new ItemMapper(0);
		return new KeyMap.CommandCycle(null, null, mapper);
	}

    /**
     * Prefers the remote data host: when MainService and its host both exist, setTiming(key, 0,
     * -1) is called and nothing else is sent. Any Throwable on that path is swallowed and falls
     * through to local injection, which needs both the static instance and the reflected method.
     */
    public static void dispatchKey(int key) {
        try {
            MainService service = MainService.instance;
            if (service != null) {
                DiplusDataService host = service.getRemoteHost();
                if (host != null) {
                    host.setTiming(key, 0, -1);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }

        // Action 0 is ACTION_DOWN and action 1 is ACTION_UP, so one call makes a full press.
        KeyEvent down = new KeyEvent(0, key);
        KeyEvent up = new KeyEvent(1, key);
        KDService service2 = instance;
        if (service2 != null) {
            if (dispatchMediaKeyMethod == null) {
                Log.d("diplus", "dispatchMediaKeyEventMethod null");
            } else {
                // 通过 MediaSessionManager 的隐藏方法分发按下与抬起事件
                SafeRunner.runQuietly(() -> {
                    try {
                        // Down is sent before up; a reflection failure on down skips up because
                        // both share one try block.
                        dispatchMediaKeyMethod.invoke(service2.mediaSessionManager, down, true);
                        dispatchMediaKeyMethod.invoke(service2.mediaSessionManager, up, true);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

	/**
	 * Returns true to consume the key and false to let the system handle it. Work is done only
	 * while MainService exists, and any Throwable is swallowed, returning what isHandle held at
	 * that point.
	 */
	@Override
    public final boolean onKeyEvent(KeyEvent event) {
		boolean isHandle = false;
        try {
            if(MainService.instance != null){
                int code = event.getKeyCode();
                // Folds the special codes into 293; for example code 353 on SDK 32 or later
                // becomes 293 and follows the 293 paths below.
                int key = isSpecialKey(code) ? 293 : code;

                boolean inputKeyRouted = false;
                KeyDownController inputController = MainService.instance.inputState;
                int eventAction = event.getAction();
                // Once a key has been captured, its later events are consumed too, and its
                // ACTION_UP frees the slot by resetting activeKey to -1.
                if (inputController.activeKey == key) {
                    if (eventAction == KeyEvent.ACTION_UP) {
                        inputController.activeKey = -1;
                    }
                    inputKeyRouted = true;
                } else if (inputController.armed && eventAction == KeyEvent.ACTION_DOWN) {
                    inputController.lastKey = key;
                    inputController.activeKey = key;
                    inputController.armed = false;
                    inputKeyRouted = true;
                }
                if (inputKeyRouted) {
                    isHandle = true;
                } else {
                    KeyStateMachine keyState = getKeyState();
                    final boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
                    // 291/292/293/87/88 为全景方控键，302 额外用于空调自动
                    boolean recordingPanoMapping = AppUtils.debugFlag && MainService.instance.inputState.panorama;
                    // Pano keys are handled only when the debug flag and panorama mode are both
                    // set; onPress runs on key-down, but key-up is consumed as well so the system
                    // never sees half a press.
                    if (recordingPanoMapping && (key == 291 || key == 292 || key == 293 || key == 87 || key == 88)) {
                        if (isDown) keyState.listener.onPress(key);
                        isHandle = true;
                    } else if (keyState.state == 1 && ((key == 291 || key == 292 || key == 293 || key == 87 || key == 88) || key == 302)) {
                        if (isDown) keyState.listener.onRelease(key);
                        isHandle = true;
                    }
                    if (!isHandle) {
                        MainService service = MainService.instance;
                        CallbackThread background = service == null ? null : service.backgroundThread;
                        // The router waits on this start's background thread; the one of an earlier start has quit.
                        if (background != null && (router == null || ((ConfigHolder) router.scheduler).handler != background.handler)) {
							router = new KeyRouter(new ConfigHolder(background.handler), new KeyMapListener(service, 1), new KeyCodeConsumer());
                        }
                        // The router gets the raw key code, not the folded one, together with the
                        // action and event time; with no background thread and no earlier router
                        // the key is not consumed.
                        isHandle = router != null && router.handleKey(code, event.getAction(), event.getEventTime());
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Logged for every event, consumed or not.
        Log.d("diplus", "keycode:" + event.getKeyCode() + " " + event + " :" + isHandle);

        return isHandle;
    }

    /**
     * 293 always counts; 353 counts only when AppUtils.isSdkAtLeast32() is true.
     */
    public static boolean isSpecialKey(int code) {
        if(code == 293) return true;
        if(AppUtils.isSdkAtLeast32() && code == 353) return true;
        return false;
    }



	/**
	 * Lazily creates the state machine with a listener that reads the static pano cycles and
	 * phrase lists at call time, so onServiceConnected must have filled them first.
	 */
	public final KeyStateMachine getKeyState() {
		if(keyState == null){
			keyState = new KeyStateMachine(new KeyStateMachine.Listener() {
				@Override
				public void onPress(int key){
					switch(key){
						case 87:
							panoRight.advance();
                        break;
						case 88:
							panoLeft.advance();
                        break;
						case 291:
							panoFront.advance();
                        break;
						case 292:
							panoRear.advance();
                        break;
                        case 293:
							panoSide.advance();
                        break;
                        default:
						throw new IllegalArgumentException("未知全景按键: " + key);
                    }
                }
				@Override
				public void onRelease(int key){
					MainService gcontext = MainService.instance;
					if (gcontext == null) {
						return;
					}
					switch (key) {
					case 87:
						gcontext.sendStrings(fanUpWords);
					break;
					case 302:
						gcontext.sendStrings(acAutoWords);
					break;
					case 88:
						gcontext.sendStrings(fanDownWords);
					break;
					case 291:
						gcontext.sendStrings(tempUpWords);
					break;
					case 292:
						gcontext.sendStrings(tempDownWords);
					break;
					case 293:
						gcontext.sendStrings(acOffWords);
					break;
					default:
						throw new IllegalArgumentException("未知空调按键: " + key);
					}
				}
				@Override
				public void onSync(){
					MainService gcontext = MainService.instance;
					if(gcontext == null) return;

					FloatingWindowBase window = gcontext.cameraController.airWindow;
					if(window == null){
						return;
					}
					KeyStateMachine state = keyState;
					if(state == null || state.state == 0){
						window.post(new androidx.camera.camera2.interop.b(10, window, true));
					}else{
						window.post(new androidx.camera.camera2.interop.b(10, window, false));
						window = MainService.instance.cameraController.airWindow;
						window.post(new ViewTask(0, 0, window));
					}
				}
			});
		}
		return keyState;
	}


    /**
     * Tears down in order: the static instance is cleared first so dispatchKey stops injecting,
     * then the router is closed and the state machine dropped. When MainService's input controller
     * is still running, its stop is rescheduled for 1000 ms.
     */
    @Override
    public final void onDestroy() {
        try {
            KDService service = instance;
            instance = null;
            KeyRouter router = this.router;
            if(router != null){
                router.close();
                this.router = null;
            }
            this.keyState = null;
            stopForeground(true);
            if(service != null) {
                // disableSelf is called on the instance captured above and only when one was
                // published.
                service.disableSelf();
            }
            super.onDestroy();
            MainService gc = MainService.instance;
            if(gc != null){
                KeyDownController inputState = gc.inputState;
                if(inputState.running){
                    inputState.stopRequested = false;
                    inputState.scheduleStop(1000L);
                }
            }

        } catch (Throwable tr){
            tr.printStackTrace();
        }
    }

    @Override
    public final void onInterrupt() {
    }

    /**
     * Reacts only to notification-state events whose package and class match the call dialog
     * component, and only when a text chunk contains the prompt text and no clicker is running.
     */
    @Override
    public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        SafeRunner.runQuietly(() -> {
                KDService service = this;
                final AccessibilityEvent event = accessibilityEvent;

                if(event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) return;
                String pkg = String.valueOf(event.getPackageName());
                final String componentName = "com.stv.fm/com.stv.fm.calldui.HandleMultiIncomingActivity";
                if(pkg.contains("com.stv.fm")) {
                    if ((pkg + "/" + event.getClassName()).equals(componentName)) {
                        for (CharSequence ch : event.getText()) {
                            if (ch.toString().contains("是否将现有通话搁置并接听新来电") && !service.pending) {
                                final AccessibilityNodeInfo source = event.getSource();
                                // The worker waits 500 ms, then makes up to four attempts 500 ms
                                // apart, stopping after the first successful click, so at worst it
                                // gives up after about 2500 ms. The same source node is searched
                                // on each attempt.
                                new Thread() {
                                    @Override public void run() {
                                        try {
                                            sleep(500);
                                            for (int i = 0; i < 4; i++) {
                                                AccessibilityNodeInfo node2 = NodeFinder.findConfirmButton(source, null);
                                                if (node2 != null) {
                                                    if (node2.isEnabled() && node2.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                                        break;
                                                    }
                                                }
                                                sleep(500);
                                            }
                                            service.pending = false;
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }.start();
                                // Set on this callback's thread right after the worker starts, so
                                // later chunks of this event and later events skip while it runs;
                                // only the worker resets it.
                                service.pending = true;
                            }
                        }
                    }
                }
        });
    }

	/**
	 * Depth-first, pre-order search of the accessibility node tree.
	 */
	public static final class NodeFinder {
		/** 递归查找 id 为 android:id/button1 的节点。 */
		public static AccessibilityNodeInfo findConfirmButton(AccessibilityNodeInfo node, androidx.media3.common.e filter) {
			// Returns the node itself when it carries the view id, otherwise the first match found
			// among its children in index order, or null when there is none.
			if(node == null) return null;
			
			if ("android:id/button1".equals(node.getViewIdResourceName())) {
				return node;
			}
			int childCount = node.getChildCount();
			for(int i = 0; i < childCount; i++){
				AccessibilityNodeInfo node2 = node.getChild(i);
				if(node2 != null){
					AccessibilityNodeInfo node3 = findConfirmButton(node2, filter);
					if(node3 != null){
						return node3;
					}
					// A child whose subtree held no match is recycled here; the matched node is
					// returned without being recycled.
					node2.recycle();
				}
			}
			return null;
		}
		
	}

}
