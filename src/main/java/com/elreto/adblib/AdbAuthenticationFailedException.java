package com.elreto.adblib;

/**
 * Thrown when the peer rejects the initial authentication attempt.
 */
public class AdbAuthenticationFailedException extends RuntimeException {
    /**
     * Creates the exception indicating that the peer rejected the authentication attempt.
     */
    public AdbAuthenticationFailedException() {
        super("Initial authentication attempt rejected by peer");
    }
}
