package com.elreto.diplus.activity;

import android.content.pm.PackageManager;

import java.util.function.IntPredicate;

/** Kind 0 accepts a permission result only when it is PERMISSION_GRANTED. */
public final class GrantResultPredicate implements IntPredicate {
    public final int kind;

    public GrantResultPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(int result) {
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
