package com.elreto.diplus.ui.modern.setting;

import android.widget.CompoundButton;

import java.util.function.Consumer;

/**
 * Hands a switch's new state to a consumer.
 */
public final class CheckedChangeForwarder implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Consumer<Boolean> consumer;

    public CheckedChangeForwarder(int kind, Consumer<Boolean> consumer) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        consumer.accept(checked);
    }
}
