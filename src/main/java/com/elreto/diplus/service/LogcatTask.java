/*
 * Runnable that builds a LogcatCommand from its enabled flag and hands it to
 * SafeRunner.runQuietly.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.safe.SafeRunner;

/** Hands a LogcatCommand to SafeRunner. */
public final class LogcatTask implements Runnable {
    public final boolean enabled;

    public LogcatTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        SafeRunner.runQuietly(new LogcatCommand(enabled));
    }
}
