package com.elreto.diplus.so;

public final class R {
    private R() {}
}
