/*
 * Wraps one of three DiplusDataService reads as a SafeRunner result task, chosen by mode: 0 calls
 * isBusy, 1 calls getTrip, and any other mode calls getData.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class ManagerValueTask implements SafeRunner.ResultTask {
	public final int mode;
	public final DiplusDataService manager;

	public ManagerValueTask(DiplusDataService manager, int mode) {
		this.mode = mode;
		this.manager = manager;
	}

	@Override
	public Object call() throws RemoteException {
		switch (this.mode) {
			case 0:
				return this.manager.isBusy();
			case 1:
				return this.manager.getTrip();
			default:
				return this.manager.getData();
		}
	}
}
