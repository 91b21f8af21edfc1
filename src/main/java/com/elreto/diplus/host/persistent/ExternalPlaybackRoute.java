package com.elreto.diplus.host.persistent;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Who holds the car's external speaker for a playback of the new kind (a remote player playing a
 * file outside the car): at most one client at a time. starting is true between the claim and the
 * player's start; a client whose process dies gives the route up. releaseConfirmed stays false
 * after a playback whose player did not confirm it let the speaker go, and the old routes
 * (megaphone, JT talk) may not be switched on until a later playback ends cleanly.
 */
public final class ExternalPlaybackRoute {
    /** The client holding the route, null when it is free. */
    public Client activeSession;
    public boolean starting;
    public boolean releaseConfirmed = true;

    /** Claims the route for the player behind binder; false while another client holds it. */
    public final synchronized Client acquire(IBinder binder) {
        if (activeSession != null || starting) {
            return null;
        }
        Client client = new Client(this, binder);
        try {
            binder.linkToDeath(client.deathRecipient, 0);
        } catch (RemoteException e) {
            return null;
        }
        activeSession = client;
        starting = true;
        return client;
    }

    /** The client's playback started. */
    public final synchronized void started(Client client) {
        if (activeSession == client) {
            starting = false;
        }
    }

    /** The client gives the route up; released tells whether its player confirmed the speaker is free. */
    public final synchronized void release(Client client, boolean released) {
        if (activeSession != client) {
            return;
        }
        activeSession = null;
        starting = false;
        releaseConfirmed = released;
        try {
            client.binder.unlinkToDeath(client.deathRecipient, 0);
        } catch (RuntimeException ignored) {
        }
    }

    public final synchronized boolean isReleaseConfirmed() {
        return activeSession == null && releaseConfirmed;
    }

    /** One holder of the route and the watch on its process. */
    public static final class Client {
        public final ExternalPlaybackRoute route;
        public final IBinder binder;
        /** A dead holder cannot confirm the release, so the route stays unconfirmed. */
        public final IBinder.DeathRecipient deathRecipient;

        public Client(ExternalPlaybackRoute route, IBinder binder) {
            this.route = route;
            this.binder = binder;
            this.deathRecipient = () -> route.release(this, false);
        }
    }
}
