/*
 * Selector 0 ends the whole process with exit status 0 whichever button was pressed, and any other
 * selector does nothing.
 */
package com.elreto.diplus.activity;

import android.content.DialogInterface;

public final class NaviDialogClickListener implements DialogInterface.OnClickListener {
	public final int which;

	public NaviDialogClickListener(int which) {
		this.which = which;
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		switch (which) {
			case 0:
				System.exit(0);
				break;
			default: // do nothing
		}
	}
}
