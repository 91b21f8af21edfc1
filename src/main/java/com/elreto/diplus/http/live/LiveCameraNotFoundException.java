/*
 * An IOException subtype that carries only a message string, with no cause and no extra fields.
 */
package com.elreto.diplus.http.live;

import java.io.IOException;

public class LiveCameraNotFoundException extends IOException {

    public LiveCameraNotFoundException(String message) {
        super(message);
    }
}
