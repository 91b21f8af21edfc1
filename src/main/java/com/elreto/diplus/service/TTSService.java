/*
 * Forwards text from a broadcast to a navigation TTS service in another package through its AIDL
 * interface. onStartCommand registers the receiver once and binds the service again whenever the
 * existing binder is missing or dead. Text that arrives before the binder is connected is appended
 * to pendingQueue.store and sent in one message on connect. Access to the stored text is guarded
 * by pendingQueue's monitor, and onDestroy unregisters, unbinds and clears it.
 */
package com.elreto.diplus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.elreto.diplus.safe.SafeRunner;

import app.instrument.PacketBuilder;
import aidl.navitts.NaviTtsAidl;

public class TTSService extends Service {
	public NaviTtsAidl naviTts;
	public boolean receiverNotRegistered = true;
	/**
	 * Its store field holds text received while unbound, and its monitor guards every read and
	 * write of store.
	 */
	public final PacketBuilder pendingQueue = new PacketBuilder(2);

	public final BroadcastReceiver thirdTtsReceiver = new ThirdTtsReceiver();
	public final ServiceConnection ttsConnection = new TtsConnection();

	public final class ThirdTtsReceiver extends BroadcastReceiver {
		public final TTSService service = TTSService.this;

		@Override
		public void onReceive(Context ctx, final Intent intent) {
			SafeRunner.runQuietly(() -> onThirdTts(intent));
		}
	}

	public final class TtsConnection implements ServiceConnection {
		public final TTSService service = TTSService.this;

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TTSService service2 = TTSService.this;
			NaviTtsAidl cast;
			if (service == null) {
				cast = null;
			} else {
				IInterface iface = service.queryLocalInterface("com.byd.autovoice.service.navitts.NaviTTSAIDL");
				// Standard AIDL pattern: the local object is used when the binder lives in this
				// process, otherwise a proxy wraps the remote binder.
				if (iface == null || !(iface instanceof NaviTtsAidl)) {
					cast = new NaviTtsAidl.Stub.Proxy2(service);
				} else {
					cast = (NaviTtsAidl) iface;
				}
			}
			service2.naviTts = cast;
			PacketBuilder builder = TTSService.this.pendingQueue;
			String payload = null;
			// Reading and clearing the store under the lock keeps a concurrent onThirdTts from
			// sending the same text twice or losing it.
			synchronized (builder) {
				String stored = (String) builder.store;
				if (stored != null) {
					builder.store = null;
					payload = builder.buildBroadcast(stored);
				}
			}
			if (payload != null) {
				final String message = payload;
				SafeRunner.runQuietly(() -> {
					try {
						TTSService.this.naviTts.setThirdTts(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			TTSService.this.naviTts = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		SafeRunner.runQuietly(() -> TTSService.this.unregisterReceiver(TTSService.this.thirdTtsReceiver));
		SafeRunner.runQuietly(() -> TTSService.this.unbindService(TTSService.this.ttsConnection));
		PacketBuilder builder = this.pendingQueue;
		synchronized (builder) {
			builder.store = null;
			builder.sequence = 0;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both blocks lock the same monitor, which Java allows reentrantly; the flag makes
		// registration happen once per service instance.
		synchronized (this) {
			synchronized (this) {
				if (this.receiverNotRegistered) {
					this.receiverNotRegistered = false;
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.byd.NotifyService.thirdTts");
					this.registerReceiver(this.thirdTtsReceiver, filter);
				}
			}
		}
		this.bindNaviTts();
		return super.onStartCommand(intent, flags, startId);
	}

	public final synchronized void bindNaviTts() {
		NaviTtsAidl aid = this.naviTts;
		boolean exists = false;
		// A proxy counts as usable only if its binder still answers a ping, so a dead connection
		// is bound again.
		if (aid != null && aid.asBinder().pingBinder()) {
			exists = true;
		}

		if (!exists){
			Intent intent = new Intent();
			intent.setAction("com.byd.autovoice.NAVI_TTS");
			intent.setPackage("com.byd.autovoice");
			bindService(intent, this.ttsConnection, 1);
		}
	}

	/**
	 * Always returns true. For example, if "A" arrives while unbound and then "B" arrives, the
	 * store holds "AB"; once bound, stored text is put in front of new text and the store is
	 * cleared.
	 */
	boolean onThirdTts(Intent intent) {
		String text = intent.getStringExtra("tts_text");
		PacketBuilder builder = this.pendingQueue;
		String payload = null;
		synchronized(builder){
			if(naviTts == null){
				String pending = (String) builder.store;
				builder.store = pending != null ? pending.concat(text) : text;
				payload = null;
			}else{
				String stored = (String) builder.store;
				payload = text;
				if(stored != null){
					payload = stored.concat(payload);
				}
				builder.store = null;
			}
		}

		// buildBroadcast runs outside the lock, and nothing is sent if it returns null.
		if(payload != null){
			payload = builder.buildBroadcast(payload);
		}
		if (payload != null) {
			final String message = payload;
			SafeRunner.runQuietly(() -> {
				try {
					naviTts.setThirdTts(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
		return true;
	}
}
