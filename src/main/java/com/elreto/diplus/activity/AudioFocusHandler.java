/*
 * Supplies an audio focus listener that reacts to no focus change: the stored kind only chooses a
 * branch, and each branch returns at once.
 */
package com.elreto.diplus.activity;

import android.media.AudioManager;

/**
 * 音频焦点变化监听器，所有 kind 都不对焦点变化做处理。
 */
public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Only selects the switch branch; the focus state passed to the callback is never read.
     */
    private final int focusKind;

    public AudioFocusHandler(int focusKind) {
        this.focusKind = focusKind;
    }

    @Override
    public final void onAudioFocusChange(int state) {
        switch (focusKind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
    }
}
