package com.elreto.diplus.service;

import java.util.function.Consumer;

import app.dispatch.FrameTimer;
import app.vehicle.DiplusStateSync;

/**
 * One of the four on/off indicators of a client's state sync (kind 0 to 3 = indicatorOne to
 * indicatorFour), handed to every client by P2000Service.notifyClients. Like the other setters of
 * DiplusStateSync, a real change bumps state.version and an unchanged value leaves it alone.
 */
public final class ModeAction implements Consumer {
    public final boolean on;
    public final int kind;

    public ModeAction(boolean on, int kind) {
        this.on = on;
        this.kind = kind;
    }

    @Override
    public void accept(Object obj) {
        FrameTimer state = ((DiplusStateSync) obj).state;
        int next = on ? 1 : 0;
        synchronized (state) {
            switch (kind) {
                case 0:
                    if (next == state.indicatorOne) return;
                    state.indicatorOne = next;
                    break;
                case 1:
                    if (next == state.indicatorTwo) return;
                    state.indicatorTwo = next;
                    break;
                case 2:
                    if (next == state.indicatorThree) return;
                    state.indicatorThree = next;
                    break;
                default:
                    if (next == state.indicatorFour) return;
                    state.indicatorFour = next;
                    break;
            }
            state.version++;
        }
    }
}
