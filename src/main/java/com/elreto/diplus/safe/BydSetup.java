package com.elreto.diplus.safe;

/**
 * Process-wide set-up of the car proxy before the service starts: makes sure the
 * {@link DiplusBYDSingleton} that the hosts and screens share exists once.
 */
public final class BydSetup {

    private static boolean installed;

    private BydSetup() {
    }

    public static synchronized void install() {
        if (!installed) {
            DiplusBYDSingleton.getInstance();
            installed = true;
        }
    }
}
