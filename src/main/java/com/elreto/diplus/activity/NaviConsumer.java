/*
 * Consumer whose selector, fixed at construction, picks the callback. Selector 0 calls onLost on a
 * listener, and 1 sends it the expired message of the activity reached through the captured
 * service callback. Any other value hands the player to the captured audio activity on its UI
 * thread.
 */
package com.elreto.diplus.activity;

import app.externalaudio.ExternalAudioPlayer;

import java.util.function.Consumer;

public final class NaviConsumer implements Consumer {
	public final int which;
	public final Object value;

	/**
	 * Only selector 1 and the default case read the captured value, as a service callback and as a
	 * remote audio activity.
	 */
	public NaviConsumer(Object value, int which) {
		this.which = which;
		this.value = value;
	}

	@Override
	public void accept(Object value) {
		switch (which) {
			case 0:
				((NaviActivity.ActivityListener) value).onLost();
				break;
			case 1:
				NaviActivity.ActivityListener callback = (NaviActivity.ActivityListener) value;
				NaviActivity.ServiceCallback serviceCallback = (NaviActivity.ServiceCallback) this.value;
				callback.onMessage(serviceCallback.getActivity().expiredMessage);
				break;
			default:
				RemoteAudioActivity activity = (RemoteAudioActivity) this.value;
				var player = (ExternalAudioPlayer) value;
				activity.runOnUiThread(new androidx.constraintlayout.motion.widget.a(26, activity, player));
		}
	}
}
