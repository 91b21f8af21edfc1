/*
 * Declares four route values for external audio; no behavior is attached to them here.
 */
package com.elreto.conf;

public enum ExternalAudioMode$Route {
        LEGACY,
        MODERN,
        UNSUPPORTED,
        UNAVAILABLE
    }
