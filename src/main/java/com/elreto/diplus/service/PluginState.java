/*
 * Two volatile flags, running and ready, shared across threads without a lock.
 */
package com.elreto.diplus.service;

public final class PluginState {

    public volatile boolean running;

    public volatile boolean ready;

}
