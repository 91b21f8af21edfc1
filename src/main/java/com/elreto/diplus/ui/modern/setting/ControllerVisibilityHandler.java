package com.elreto.diplus.ui.modern.setting;

import androidx.fragment.app.Fragment;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.DispatchTask2;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.ui.setting.AuthSettingFragment;
import com.elreto.diplus.ui.setting.DiYcsFragment;
import com.elreto.diplus.ui.setting.InitFragment;
import com.elreto.diplus.ui.setting.KeyDownSettingFragment;

import callback.EventListener2;

/**
 * 按 mode 把服务回调分派到对应的设置页面。
 **/
public final class ControllerVisibilityHandler implements EventListener2 {
    public final Fragment fragment;
    public final int mode;

    public ControllerVisibilityHandler(Fragment f, int mode) {
        this.fragment = f;
        this.mode = mode;
    }

    @Override
    public void onServiceReady(IMainService service) {
        // Each mode assumes one fragment type; a wrong pairing fails with ClassCastException when
        // the event arrives.
        switch (mode) {
            case 0:SafeRunner.runQuietly(new DispatchTask2(18, (ModernKeyControlsDialogFragment) fragment, service));break;
            case 1:((AuthSettingFragment) fragment).activity.lookup("设置白名单");break;
            // The receiver is called directly with null context and intent, so it must not use
            // either.
            case 2:((DiYcsFragment) fragment).deviceListReceiver.onReceive(null, null);break;
            case 3:((InitFragment) fragment).activity.lookup("设置白名单");break;
            default:SafeRunner.runQuietly(new DispatchTask2(28, (KeyDownSettingFragment) fragment, service));break;
        }
    }
}
