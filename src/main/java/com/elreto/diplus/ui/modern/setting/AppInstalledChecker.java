/*
 * Answers whether a package is present for the system settings fragment, through the SafeRunner
 * result-task interface, with type setting how strict the check is. Type 0 needs only
 * getApplicationInfo to succeed. Type 1 also needs the installed flag bit. Any other type needs
 * both that bit and the enabled flag. A missing package makes getApplicationInfo throw
 * NameNotFoundException, which call declares instead of catching, so a true result comes only from
 * a successful lookup.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elreto.diplus.safe.SafeRunner;

public final class AppInstalledChecker implements SafeRunner.ResultTask<Boolean>
{
	/**
	 * Chooses the check variant: 0, 1, or any other value for the strictest check.
	 */
	public final int type;
	public final ModernSystemSettingsDialogFragment fragment;
	public final String packageName;

	public AppInstalledChecker(ModernSystemSettingsDialogFragment fragment, String packageName, int type) {
		this.type = type;
		this.fragment = fragment;
		this.packageName = packageName;
	}

	// 8192 also finds uninstalled packages; flag 0x800000 marks the app as installed for this user
	@Override  // com.elreto.diplus.safe.SafeRunner$ResultTask
	public final Boolean call() throws PackageManager.NameNotFoundException {
		switch (type) {
		    case 0:
		        final String packageName1 = packageName;
		        final ModernSystemSettingsDialogFragment.StatusPoller statusPoller = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
		        fragment.requireContext().getPackageManager().getApplicationInfo(packageName1, 8192);
		        // Reaching this return means the lookup did not throw, so the package manager
		        // knows the package.
		        return (Boolean) true;
		    case 1:
		        final String packageName2 = packageName;
		        final ModernSystemSettingsDialogFragment.StatusPoller statusPoller2 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
		        final PackageManager packageManager = fragment.requireContext().getPackageManager();
		        return (packageManager.getApplicationInfo(packageName2, 8192).flags & 8388608) != 0;
		    default:
		        final String packageName3 = packageName;
		        final ModernSystemSettingsDialogFragment.StatusPoller statusPoller3 = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
		        final ApplicationInfo applicationInfo = fragment.requireContext().getPackageManager().getApplicationInfo(packageName3, 8192);
		        // Both conditions must hold: an app with the installed bit set but enabled false
		        // gives false, and so does an enabled app without the bit.
		        if ((applicationInfo.flags & 8388608) == 0 || !applicationInfo.enabled) {
		            return false;
		        }
		        return true;
		}
	}
}
