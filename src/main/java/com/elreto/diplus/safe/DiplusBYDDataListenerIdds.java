/*
 * Discards every change id by overriding onEvent with an empty final body.
 */
package com.elreto.diplus.safe;

public abstract class DiplusBYDDataListenerIdds extends DiplusBYDDataListenerProxy {

    public IddsBridge bridge;

    @Override
    public final void onEvent(int id) {
    }

}
