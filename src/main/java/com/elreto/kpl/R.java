package com.elreto.kpl;

public final class R {
	private R() {
		super();
	}
}
