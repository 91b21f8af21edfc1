/*
 * Runs once the main service is ready and passes one of five fixed command phrases, chosen by
 * kind, to the activity's lookup. Any kind of 4 or above uses the last phrase.
 */
package com.elreto.diplus.ui.setting;

import com.elreto.diplus.service.IMainService;

import callback.EventListener2;

public final class ScenarioCommandCallback implements EventListener2 {
	public final int kind;
	public final XiaoDiFragment fragment;

	@Override
	public final void onServiceReady(IMainService iMainService) {
		// XiaoDiPreferenceListener creates kinds 0 through 4 from its click handler.
		switch (kind) {
			case 0:
				fragment.naviActivity.lookup("\u8fea\u52a0\u7a7a\u8c03\u5347\u6e29");
				break;
			case 1:
				fragment.naviActivity.lookup("\u8fea\u52a0\u7a7a\u8c03\u964d\u6e29");
				break;
			case 2:
				fragment.naviActivity.lookup("\u4e00\u952e\u901a\u98ce");
				break;
			case 3:
				fragment.naviActivity.lookup("\u4e00\u952e\u5173\u7a97");
				break;
			default:
				fragment.naviActivity.lookup("\u4e00\u952e\u8212\u7761");
				break;
		}
	}

	public ScenarioCommandCallback(XiaoDiFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
}
