package com.elreto.logic;

public final class R {
	private R() {
		super();
	}
}
